/*
 * Lets the user pick a short label for a PointView icon, either up to three typed characters or
 * one emoji, with a live preview; the label is returned uppercased. Contract launches it with the
 * starting abbreviation and color as extras and reads back a non-empty "result" string. In
 * onCreate, a TextWatcher on the edit field recomputes resultString after every edit and redraws
 * pointView. Pressing Done or the close button passes iconResult() to the base class's
 * closeWithAnimation. Both extras must be present, because onCreate dereferences them with !!.
 */
package app.zentalin.common.ui.keyboard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContract

import app.zentalin.R
import app.zentalin.common.data.dummy.EventDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.ui.base.BaseTextKeyboardActivity
import app.zentalin.common.ui.view.PointView

import com.vdurmont.emoji.EmojiParser

class IconTextKeyboardActivity : BaseTextKeyboardActivity() {

    class Contract : ActivityResultContract<Params, String?>() {
        override fun createIntent(context: Context, input: Params): Intent {
            val intent = Intent(context, IconTextKeyboardActivity::class.java)
            intent.putExtra("abbreviation", input.icon)
            intent.putExtra("color", input.color)

            return intent
        }

        /**
         * Anything other than RESULT_OK, a missing intent, or a null or empty "result" extra maps
         * to null, so null covers both a cancel and an empty label.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): String? {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                val result = intent.getStringExtra("result")
                if (result != null && result.isNotEmpty()) {
                    return result
                }
            }
            return null
        }
    }

    data class Params(
        val color: String,
        val icon: String
    )

    private var abbreviation = ""

    lateinit var editTextView: EditText
        private set

    /**
     * Holds the latest label computed by the text watcher, already uppercased; it stays null until
     * the first edit, and iconResult turns that null into an empty string.
     */
    var resultString: String? = null

    var pointView: PointView? = null
        private set

    var color = ""
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        // This call comes before super.onCreate.
        enableEdgeToEdge()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.icon_text_keyboard_activity)

        setupDragView()

        editTextView = findViewById<EditText>(R.id.icon_text_keyboard_edit_text).also { editText ->
            editText.requestFocus()

            editText.imeOptions = EditorInfo.IME_ACTION_DONE
            editText.setOnEditorActionListener { v, actionId, event ->
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        closeWithAnimation(
                            result = iconResult()
                        )
                        true
                    }

                    else -> false
                }
            }


            editText.addTextChangedListener(object: TextWatcher {
                private var newTypedString: String = ""
                private var result: String = ""
                private var ignoreChange = false

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Keeps only the span just inserted, trimmed; a deletion has count 0, which
                    // leaves this empty.
                    newTypedString = s?.subSequence(start, start + count).toString().trim()
                }

                override fun afterTextChanged(s: Editable?) {

                    result = editTextView.text.toString()

                    // For example, if the field holds "AB" and the user types 😀, this span is the
                    // emoji, the check below finds it in "AB😀", and resultString becomes "😀"
                    // alone. Typing "X" next gives a non-emoji span while the text still holds an
                    // emoji, so the result restarts as "X".
                    val emojisInNewTypedString = EmojiParser.extractEmojis(newTypedString)

                    // If newly typed string is not an emoji, check for emojis in result and
                    // put newTypedString in result if so.
                    if (emojisInNewTypedString.size == 0) {
                        val emojisInResultString = EmojiParser.extractEmojis(result)
                        if (emojisInResultString.size > 0) {
                            result = newTypedString
                        }
                    }

                    val emojisInResultString = EmojiParser.extractEmojis(result)
                    if (emojisInResultString.size > 0) {
                        // If result contains an emoji, set it back to newTypedString.
                        result = newTypedString

                    } else {
                        // For example, "ABC" plus "d" gives "ABCd", which is cut to "ABC".
                        // Rewriting the field with setText fires this watcher again with the
                        // shorter text, and setSelection keeps the cursor at the end.
                        if (result.length > 3) {
                            // truncate result to 3 characters
                            result = result.substring(0, 3)
                            ignoreChange = true
                            editTextView.setText(result, TextView.BufferType.NORMAL)
                            editTextView.setSelection(result.length)
                            ignoreChange = false
                        }
                    }

                    // This runs on every edit, so the preview and iconResult reflect the last
                    // change; color is read from the intent in onCreate before any edit can
                    // happen.
                    resultString = result.uppercase()

                    pointView?.setup(
                        EventDummy(color, resultString!!).toDomain()
                    )
                }
            })
        }

        findViewById<TextView>(R.id.title_keyboard_close_button).setOnClickListener {
            closeWithAnimation(result = iconResult())
        }

        pointView = findViewById(R.id.icon_text_point_view)
        // Contract.createIntent always supplies both extras, and a missing one throws here. The
        // initial preview shows the passed abbreviation until the first edit.
        color = intent.getStringExtra("color")!!
        pointView!!.setup(
            EventDummy(color, intent.getStringExtra("abbreviation")!!).toDomain()
        )

        setupContainerInsets()
    }

    /**
     * Returns an empty string when nothing was typed, so closing without edits yields "".
     */
    fun iconResult(): String = resultString ?: ""
}
