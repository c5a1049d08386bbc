/*
 * Provides a shared base screen for cloud account forms that subclasses customise by overriding
 * validate and submit. onCreate inflates the layout, binds the four input fields, the button, the
 * text button and the error label, and wires them so that every text edit calls validate, while
 * the button or the keyboard's done action calls submit. Subclasses bracket asynchronous work with
 * requestStarted and requestFinished, which track a busy flag and show a sibling progress bar.
 * Helper methods line up fields after their labels and focus a field once the screen has settled.
 */
package app.zentalin.cloud

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.children

import app.zentalin.BaseActivity
import app.zentalin.R
import app.zentalin.util.updateMarginLeft
import app.zentalin.view.TextViewButton

abstract class CloudBaseFormActivity: BaseActivity() {

    /**
     * All of these views are bound in onCreate, so reading them before super.onCreate has run
     * throws.
     */
    lateinit var emailField: EditText
    lateinit var passwordField: EditText
    lateinit var firstNameField: EditText
    lateinit var lastNameField: EditText
    lateinit var button: Button
    lateinit var textButton: TextViewButton
    lateinit var errorLabel: TextView

    /**
     * Called after every edit to any of the four fields; the shared watcher ignores the returned
     * value.
     */
    open fun validate(): Boolean {
        return true
    }

    /**
     * Reached from the button click and from the done action on the email and password fields;
     * does nothing unless overridden.
     */
    open fun submit() {

    }

    override fun useFullscreen(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.cloud_form)

        emailField = findViewById(R.id.cloud_email_email)
        passwordField = findViewById(R.id.cloud_email_password)
        firstNameField = findViewById(R.id.cloud_email_first_name)
        lastNameField = findViewById(R.id.cloud_email_last_name)
        button = findViewById(R.id.cloud_email_button)
        textButton = findViewById(R.id.cloud_form_text_button)
        // Zero extra spacing with multiplier 1 gives the font's plain line height.
        textButton.setLineSpacing(0f, 1f)

        errorLabel = findViewById(R.id.cloud_email_error_label)

        button.setOnClickListener {
            submit()
        }

        // One watcher instance is shared by all four fields.
        val validationWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
            override fun afterTextChanged(s: Editable?) {
                validate()
            }
        }

        emailField.addTextChangedListener(validationWatcher)
        passwordField.addTextChangedListener(validationWatcher)
        firstNameField.addTextChangedListener(validationWatcher)
        lastNameField.addTextChangedListener(validationWatcher)

        // Returning true consumes the done action; any other action returns false, so default
        // handling still runs.
        passwordField.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener when(actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    submit()
                    true
                }
                else -> false
            }
        }

        emailField.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener when(actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    submit()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Waits 500 ms on the main thread before focusing the field and asking the input method to
     * show the keyboard.
     */
    fun focusFieldDelayed(editText: EditText) {
        Handler(Looper.getMainLooper()).postDelayed({
            editText.requestFocus()
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, 0)
        }, 500)
    }

    /**
     * Measuring with 0,0 (unspecified) yields each label's natural width; for labels of 80 and 120
     * px and a 20 dp gap of 40 px, every field's left margin becomes 160 px.
     */
    fun updateFieldsPadding(ids: List<Int>) {
        var maxWidth = 0
        for (id in ids) {
            val view = findViewById<TextView>(id)
            view.measure(0, 0)
            maxWidth = maxOf(maxWidth, view.measuredWidth)
        }

        val fieldPadding = viewUtil().dpToPx(20f)
        val paddingLeft = maxWidth + fieldPadding
        updateMarginLeft(emailField, paddingLeft)
        updateMarginLeft(passwordField, paddingLeft)
        updateMarginLeft(firstNameField, paddingLeft)
        updateMarginLeft(lastNameField, paddingLeft)
    }

    /**
     * Utility for handling async requests.
     * Makes it easy to implement progress bar logic.
     */
    var requestInProgress = false
        private set

    private var progressBar: ProgressBar? = null

    /**
     * Call before a request and pair it with requestFinished.
     */
    fun requestStarted(sender: View) {
        requestInProgress = true

        // Retrieve sibling progress bar
        // and show it.
        //
        // We don't use getById because the id might change
        // depending of the activity and we don't want to handle
        // that logic. for that reason we just find the first
        // ProgressBar that is sibling to the sender.

        val parent = sender.parent as ViewGroup
        // Takes the first ProgressBar among the sender's siblings; if none is found, progressBar
        // keeps its earlier value.
        for (view in parent.children) {
            if (view is ProgressBar) {
                progressBar = view
                break
            }
        }

        // SRC_IN replaces the spinner's colour with white while keeping its shape.
        progressBar?.indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        progressBar?.visibility = View.VISIBLE
    }

    /**
     * Hides only the bar found by the last requestStarted.
     */
    fun requestFinished() {
        requestInProgress = false
        // empty null is ok.
        progressBar?.visibility = View.GONE
    }

    /**
     * Request codes run 100 to 103, each distinct, and can be changed only inside this companion.
     */
    companion object {
        var FORGOT_PASSWORD_REQUEST_CODE = 100
            private set
        var SIGN_IN_REQUEST_CODE = 101
            private set
        var SIGN_UP_REQUEST_CODE = 102
            private set
        var INVALID_SESSION_TOKEN_SIGN_IN_REQUEST_CODE = 103
            private set
    }

}
