/*
 * Lets the user edit an icon's text, up to three characters, while a PointView previews it in
 * upper case. onCreate wires the edit field, the Done key and the close button, and each of these
 * closes with iconResult. A TextWatcher records the characters typed in each change, handles
 * emojis and length, and then pushes the result into pointView. The returned value is read from
 * pointView, so the preview is what gets returned.
 */
package app.zentalin

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import app.zentalin.view.PointView
import com.vdurmont.emoji.EmojiParser
import java.util.Locale

class IconTextKeyboardActivity : BaseTextKeyboardActivity() {

    /**
     * Both views are assigned in onCreate; the !! uses there depend on this.
     */
    var editTextView: EditText? = null
        private set
    var pointView: PointView? = null
        private set

    private var abbreviation = ""
    private var color = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.icon_text_keyboard_activity)

        setupDragView()

        editTextView = findViewById(R.id.icon_text_keyboard_edit_text)
        editTextView!!.requestFocus()
        editTextView!!.imeOptions = EditorInfo.IME_ACTION_DONE
        editTextView!!.setOnEditorActionListener { view, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    closeWithAnimation(iconResult())
                    return@setOnEditorActionListener true
                }
                else -> return@setOnEditorActionListener false
            }
        }

        editTextView!!.addTextChangedListener(object : TextWatcher {
            // Holds only the characters inserted by the latest change, trimmed; for example,
            // typing "b" after "a" gives "b".
            var newTypedString = ""
            var result = ""
            private var ignoreChange = false

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                newTypedString = s?.subSequence(start, start + count).toString().trim()
            }

            override fun afterTextChanged(s: Editable?) {

                result = editTextView!!.text.toString()

                // The typed text has no emoji but the field contains one: keep only the typed text
                if (EmojiParser.extractEmojis(newTypedString).count() == 0 &&
                        EmojiParser.extractEmojis(result).count() > 0) {

                    result = newTypedString
                }
                // Whenever the field still holds an emoji, the preview gets only the latest typed
                // text. In this branch the field text is not rewritten.
                if (EmojiParser.extractEmojis(result).count() > 0) {

                    // The field contains emojis: keep only the newly typed string
                    result = newTypedString
                }
                else if (result.length > 3) {

                    // Shortcut textfields can only contain 3 characters
                    result = result.substring(0, 3)
                    // setText fires afterTextChanged again with three characters, which skips this
                    // branch, so the loop ends. For example, "abcd" becomes "abc".
                    ignoreChange = true
                    editTextView!!.setText(result, TextView.BufferType.NORMAL)
                    // Puts the cursor at the end of the shortened text.
                    editTextView!!.setSelection(result.length)
                    ignoreChange = false
                }
                // Upper case uses the default locale, and iconResult returns this upper-cased
                // value.
                pointView?.abbreviation = result.uppercase(Locale.getDefault())
                pointView?.invalidate()
            }
        })

        findViewById<TextView>(R.id.title_keyboard_close_button).setOnClickListener {
            closeWithAnimation(iconResult())
        }

        // Shortcut / icon
        pointView = findViewById(R.id.icon_text_point_view)
        // The "color" and "abbreviation" extras are required; the !! throws if either one is
        // missing.
        pointView!!.setColor(intent.getStringExtra("color")!!)
        pointView!!.abbreviation = intent.getStringExtra("abbreviation")!!

        setupContainerInsets()
    }

    fun iconResult(): String {
        // Empty only if pointView was never assigned.
        return pointView?.abbreviation ?: ""
    }
}
