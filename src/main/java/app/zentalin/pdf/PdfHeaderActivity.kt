/*
 * Edits four PDF header lines and a date switch, saving each change to preferences as it happens.
 * onCreate runs setupLine once per line. setupLine loads the stored text, sets the keyboard action
 * and attaches a TextWatcher that writes the text back to the preference field picked by the view
 * id. Each clear button shows only while its line has focus and holds text, and is rechecked after
 * every edit and focus change.
 */
package app.zentalin.pdf

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import app.zentalin.R
import app.zentalin.common.ui.base.BaseTextKeyboardActivity
import app.zentalin.common.ui.view.ImageViewButton

class PdfHeaderActivity : BaseTextKeyboardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pdf_header_keyboard_activity)
        setupDragView()

        val editText1 = findViewById<EditText>(R.id.pdf_header_edit_text1)
        val clearButton1 = findViewById<ImageViewButton>(R.id.pdf_header_clear1)
        setupLine(editText1, clearButton1, getString(R.string.line_i, 1), preferences().pdfHeader1)

        val editText2 = findViewById<EditText>(R.id.pdf_header_edit_text2)
        val clearButton2 = findViewById<ImageViewButton>(R.id.pdf_header_clear2)
        setupLine(editText2, clearButton2, getString(R.string.line_i, 2), preferences().pdfHeader2)

        val editText3 = findViewById<EditText>(R.id.pdf_header_edit_text3)
        val clearButton3 = findViewById<ImageViewButton>(R.id.pdf_header_clear3)
        setupLine(editText3, clearButton3, getString(R.string.line_i, 3), preferences().pdfHeader3)

        val editText4 = findViewById<EditText>(R.id.pdf_header_edit_text4)
        val clearButton4 = findViewById<ImageViewButton>(R.id.pdf_header_clear4)
        setupLine(editText4, clearButton4, getString(R.string.line_i, 4), preferences().pdfHeader4)

        val edittext1 = findViewById<EditText>(R.id.pdf_header_edit_text1)
        edittext1.requestFocus()

        val dateSwitch = findViewById<Switch>(R.id.pdf_header_date_switch)
        // Drops any listener before the stored value is restored, so setting isChecked does not
        // write that value back.
        dateSwitch.setOnCheckedChangeListener(null)
        dateSwitch.isChecked = preferences().pdfDate
        // Skips the toggle animation so the restored state shows at once.
        dateSwitch.jumpDrawablesToCurrentState()
        dateSwitch.setOnCheckedChangeListener { _, b ->
            preferences().pdfDate = b
        }

        val closeButton = findViewById<TextView>(R.id.pdf_header_close_button)
        closeButton.setOnClickListener { closeWithAnimation() }

        setupContainerInsets()
    }

    fun setupLine(editText: EditText, clearButton: ImageViewButton, hint: String, initalText: String) {
        // Clearing goes through updateEditText, so the TextWatcher still saves the empty string
        // and hides the button.
        clearButton.setOnClickListener { updateEditText(editText,"") }
        editText.hint = hint
        // The TextWatcher is attached further down, so loading the stored text here does not write
        // it back.
        updateEditText(editText,initalText)
        updateClearButton(editText, clearButton)

        // Only the fourth line ends with Done. The others show Next, which moves focus on to the
        // following field.
        if (editText.id == R.id.pdf_header_edit_text4) {
            editText.imeOptions = EditorInfo.IME_ACTION_DONE
        }
        else {
            editText.imeOptions = EditorInfo.IME_ACTION_NEXT
        }
        // Done closes the screen and passes this line's text. Any other action returns false and
        // keeps the default handling, such as Next moving focus.
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                closeWithAnimation(editText.text.toString())
                return@setOnEditorActionListener true
            }
            false
        }

        editText.onFocusChangeListener = OnFocusChangeListener { _, _ -> updateClearButton(editText, clearButton) }

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // The preference field is chosen by view id. An EditText with any other id saves
                // nothing but still updates its clear button.
                if (editText.id == R.id.pdf_header_edit_text1) {
                    preferences().pdfHeader1 = editText.text.toString()
                }
                else if (editText.id == R.id.pdf_header_edit_text2) {
                    preferences().pdfHeader2 = editText.text.toString()
                }
                else if (editText.id == R.id.pdf_header_edit_text3) {
                    preferences().pdfHeader3 = editText.text.toString()
                }
                else if (editText.id == R.id.pdf_header_edit_text4) {
                    preferences().pdfHeader4 = editText.text.toString()
                }
                updateClearButton(editText, clearButton)
            }
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun updateClearButton(editText: EditText, clearButton: ImageViewButton) {
        // INVISIBLE keeps the button's layout space. For example, text "A" on an unfocused line
        // still hides the button.
        if (editText.text.isEmpty() || !editText.hasFocus()) {
           clearButton.visibility = View.INVISIBLE
        } else {
            clearButton.visibility = View.VISIBLE
        }
    }

    fun updateEditText(editText: EditText, text: String?) {
        editText.setText(text, TextView.BufferType.NORMAL)
        // Puts the cursor at the end, after 5 characters for "Title". A null text leaves the
        // selection unchanged.
        text?.let { editText.setSelection(it.length)}
    }
}
