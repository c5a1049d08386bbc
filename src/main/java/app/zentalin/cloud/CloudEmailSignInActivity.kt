/*
 * Signs a user into the cloud backend with an email and password, taking optional prefilled values
 * and flags from the launching intent. validate() copies the trimmed field text into email and
 * password and enables the submit button only when both are non-empty. submit() depends on that
 * copy before it calls ParseCloudService.loginUser. On success the activity finishes with
 * RESULT_OK and the CLOUD_SIGN_IN_SUCCESS extra set to true. On failure, known result codes are
 * turned into specific messages, and an unverified email can lead to a dialog that resends the
 * confirmation mail.
 */
package app.zentalin.cloud

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.view.inputmethod.InputMethodManager
import app.zentalin.Constants
import app.zentalin.MessageDialogCallback
import app.zentalin.MessageDialogFragment
import app.zentalin.R
import app.zentalin.db.ParseCloudService
import app.zentalin.util.ViewUtil

class CloudEmailSignInActivity : CloudBaseFormActivity() {

    /**
     * Written only by validate() and onCreate as trimmed, lowercased text. It is read by submit()
     * and built into the unverified-email message.
     */
    var email: String = ""
        private set
    private var password: String = ""
    /**
     * Set from the intent before super.onCreate, so it already holds its value for any headline()
     * call made during the base setup.
     */
    private var cloudSyncAuthFailed = false

    /**
     * Reports a successful sign-in to the caller as RESULT_OK with CLOUD_SIGN_IN_SUCCESS true,
     * then closes with the shared transition.
     */
    fun signInSuccessCallback() {
        val resultIntent = Intent()
        resultIntent.putExtra(Constants.CLOUD_SIGN_IN_SUCCESS, true)
        setResult(RESULT_OK, resultIntent)
        finish()
        overridePendingTransition()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        cloudSyncAuthFailed = intent.getBooleanExtra("cloudSyncAuthFailed", false)
        super.onCreate(savedInstanceState)

        window.statusBarColor = ViewUtil.getStyledColor(R.attr.backgroundHeaderFooter, this)

        updateFieldsPadding(listOf(R.id.cloud_email_email_label, R.id.cloud_email_password_label))

        // On re-authentication after a failed sync, the email is fixed: the field is greyed,
        // disabled and cannot be edited, and the error label is shown.
        if (cloudSyncAuthFailed) {
            errorLabel.visibility = View.VISIBLE
            emailField.setTextColor(ViewUtil.getStyledColor(R.attr.textColorSecondary, this))
            emailField.isEnabled = false
        }

        // Each validate() call re-reads both fields, so after the email is filled below, the
        // button state reflects both prefilled values.
        if (intent.hasExtra("password")) {
            password = intent.getStringExtra("password")!!
            passwordField.setText(password, TextView.BufferType.NORMAL)
            validate()
        }

        if (intent.hasExtra("email")) {
            email = intent.getStringExtra("email")!!
            emailField.setText(email, TextView.BufferType.NORMAL)
            validate()
        } else {
            // The email field gets focus only when no email was supplied.
            focusFieldDelayed(emailField)
        }

        // The forgot-password screen receives whatever email is currently typed, trimmed, so the
        // user does not retype it.
        textButton.setOnClickListener {
            val forgotPasswordIntent = Intent(applicationContext, CloudForgotPasswordActivity::class.java)
            forgotPasswordIntent.putExtra("email", emailField.text.toString().trim())
            startSlideActivityForResult(forgotPasswordIntent, FORGOT_PASSWORD_REQUEST_CODE)
        }

        // The confirmation-mail notice is posted on the main looper 700 ms after onCreate instead
        // of being shown at once.
        if (intent.hasExtra("showMailMessage")) {
            Handler(Looper.getMainLooper()).postDelayed({
                showMessage(getString(R.string.message_mail_title), getString(R.string.confirmation_mail_message), getDrawable(R.drawable.message_mail), null);
            }, 700)
        }
    }

    override fun headline(): String {
        return if (cloudSyncAuthFailed) {
            getString(R.string.cloud_sync)
        } else {
            getString(R.string.sign_in)
        }
    }

    override fun submit() {
        // Ignores taps while a request is running and re-reads the fields, so email and password
        // hold the current input.
        if (requestInProgress || !validate()) {
            return
        }

        requestStarted(button)
        emailField.clearFocus()
        passwordField.clearFocus()
        val inputManager: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(button.rootView.windowToken, 0)

        ParseCloudService.get(applicationContext).loginUser(email, password) { resultCode: Int, errorMessage: String? ->
            var message = errorMessage
            requestFinished()
            // A zero result code alone is not enough: the service must also report an
            // authenticated user, otherwise a generic cloud error is shown.
            if (resultCode == 0) {
                if (ParseCloudService.get(applicationContext).authenticatedUser() != null) {
                    signInSuccessCallback()
                } else {
                    showErrorMessage(getString((R.string.cloud_error)))
                }
            } else {
                var showMailDialog = false

                if (resultCode == Constants.CLOUD_ERROR_EMAIL_NOT_VERIFIED) {
                    message = getString(R.string.confirmation_error_0).toString().replace("%s", "\n" + email + "\n")

                    // When canResendConfimationMail returns false, a Resend/Close dialog is shown;
                    // otherwise the second hint is appended and the plain error display is used.
                    if (!ParseCloudService.get(applicationContext).canResendConfimationMail(email)) {
                        message += "\n\n" + getString(R.string.confirmation_error_1)
                        showMailDialog = true
                    } else {
                        message += "\n\n" + getString(R.string.confirmation_error_2)
                    }
                } else if (resultCode == Constants.CLOUD_ERROR_INVLAID_USER_PASSWORD) {
                    message = getString(R.string.login_error)
                } else if (resultCode == Constants.CLOUD_ERROR_ACCOUNT_LOCKED) {
                    message = getString(R.string.account_locked_error)
                } else if (message == null) {
                    message = getString((R.string.cloud_error))
                }

                if (showMailDialog) {
                    val messageBoxFragment = MessageDialogFragment()
                    messageBoxFragment.title = getString(R.string.oops)
                    messageBoxFragment.message = message
                    messageBoxFragment.button1Text = getString(R.string.Resend)
                    messageBoxFragment.button2Text = getString(R.string.Close)
                    messageBoxFragment.button1Background = getDrawable(R.drawable.round_button_negative_selector)
                    messageBoxFragment.button1TextColor = getColor(R.color.text_primary)
                    messageBoxFragment.button1callback = object : MessageDialogCallback {
                        override fun onButtonClick() {
                            // Resends to the email currently in the field, and dismisses the
                            // dialog right after starting the request without waiting for its
                            // result.
                            ParseCloudService.get(applicationContext).resendConfimationMail(emailField.text.toString().trim()) { code, resendMessage ->
                                if (code == 0) {
                                    showMessage(getString(R.string.message_mail_title), getString(R.string.confirmation_mail_message), getDrawable(R.drawable.message_mail), null)
                                } else {
                                    showErrorMessage(resendMessage!!)
                                }
                            }
                            messageBoxFragment.dismiss()
                        }
                    }
                    messageBoxFragment.button2callback = object : MessageDialogCallback {
                        override fun onButtonClick() {
                            messageBoxFragment.dismiss()
                        }
                    }
                    messageBoxFragment.show(supportFragmentManager, "MessageDialog")
                } else {
                    showErrorMessage(message)
                }
            }
        }
    }

    override fun validate(): Boolean {
        email = emailField.text.trim().toString().lowercase()
        password = passwordField.text.trim().toString()
        val valid = (!(email.isEmpty() || password.isEmpty()))
        button.isEnabled = valid
        return valid
    }
}
