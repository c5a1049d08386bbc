/*
 * Shows a keyboard screen for editing one note. The text arrives in the "note" intent extra and is
 * placed in the edit field with the cursor at its end. Tapping the close button passes the current
 * text to closeWithAnimation.
 */
package app.zentalin

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.activity.enableEdgeToEdge

class NoteActivity : BaseTextKeyboardActivity() {
    private var editTextView: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        // enableEdgeToEdge runs before super.onCreate, and setupContainerInsets runs last, once
        // the layout is set.
        super.onCreate(savedInstanceState)

        setContentView(R.layout.note_keyboard_activity)

        setupDragView()

        editTextView = findViewById(R.id.note_keyboard_edit_text)
        val input = editTextView
        input?.lineHeight

        // get note text from intent
        if (intent.hasExtra("note")) {
            val noteText = intent.getStringExtra("note")!!
            updateEditText(noteText)
        }

        editTextView?.setLineSpacing(viewUtil().spToPx(0f), 1f)
        // Focuses the field so typing can begin at once.
        editTextView!!.requestFocus()

        val closeButton = findViewById<TextView>(R.id.title_keyboard_close_button)
        // on click event. return note and finish activity
        closeButton.setOnClickListener { closeWithAnimation(noteResult()) }

        setupContainerInsets()
    }

    fun noteResult(): String {
        // Returns an empty string when the field or its text is null.
        val noteText = editTextView?.text?.toString() ?: ""

        return noteText
    }

    fun updateEditText(text: String) {
        editTextView!!.setText(text, TextView.BufferType.NORMAL)
        // Puts the cursor after the last character. It needs editTextView to be set, which
        // onCreate does before calling this.
        editTextView!!.setSelection(text.length)
    }
}
