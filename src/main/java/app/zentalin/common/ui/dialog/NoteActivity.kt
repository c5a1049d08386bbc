/*
 * Lets the user edit one note and returns the text through an activity result contract. Contract
 * puts the starting note in the "note" extra, onCreate loads it into the edit field, and the close
 * button passes the current text to closeWithAnimation.
 */
package app.zentalin.common.ui.dialog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContract
import app.zentalin.R
import app.zentalin.common.ui.base.BaseTextKeyboardActivity

class NoteActivity : BaseTextKeyboardActivity() {
    data class Params(val note: String?)
    class Contract : ActivityResultContract<Params, String?>() {
        override fun createIntent(
            context: Context,
            input: Params,
        ): Intent {
            return Intent(context, NoteActivity::class.java).apply {
                putExtra("note", input.note)
            }
        }

        override fun parseResult(
            resultCode: Int,
            intent: Intent?,
        ): String? {
            // Any result other than RESULT_OK, or a missing intent, gives null, so the caller
            // cannot tell cancelling apart from a missing "result" extra.
            return if (resultCode == RESULT_OK && intent != null) {
                intent.getStringExtra("result")
            } else {
                null
            }
        }
    }

    private var editTextView: EditText? = null
    /**
     * Gives an empty string until the edit field is found, so closing never passes null.
     */
    fun noteResult(): String = editTextView?.text?.toString() ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.note_keyboard_activity)

        setupDragView()
        editTextView = findViewById(R.id.note_keyboard_edit_text)
        editTextView?.lineHeight?.let {
        }
        val note = intent.getStringExtra("note")
        // Without the extra, the field keeps its text from the layout.
        if (note != null) {
            updateEditText(note)
        }
        editTextView?.setLineSpacing(+viewUtil().spToPx(0.0f).toFloat(), 1.0f)
        editTextView!!.requestFocus()

        findViewById<TextView>(R.id.title_keyboard_close_button).setOnClickListener {
            closeWithAnimation(noteResult())
        }

        setupContainerInsets()
    }

    fun updateEditText(text: String) {
        editTextView!!.setText(text, TextView.BufferType.NORMAL)
        // Puts the caret at the end, so for "abc" it sits at index 3 and typing adds to the note.
        editTextView!!.setSelection(text.length)
    }
}
