/*
 * Requests a password-reset mail for one address, reusing the shared cloud form by hiding the
 * password row and turning the secondary text button into a plain explanatory label. validate()
 * stores the trimmed, lowercased email and enables the Send button only when it is non-empty.
 * submit() sends that stored email to ParseCloudService.requestPasswordReset. Success shows a mail
 * notice whose completion closes the screen; failure shows an error, with its own text when the
 * user is not found.
 */
package app.zentalin.cloud

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.zentalin.Constants
import app.zentalin.R
import app.zentalin.db.ParseCloudService
import app.zentalin.util.ViewUtil

class CloudForgotPasswordActivity : CloudBaseFormActivity() {

    var email: String = ""
        private set
    private var password: String = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = ViewUtil.getStyledColor(R.attr.backgroundHeaderFooter, this)

        // A missing extra is treated like an empty email, and in that case the field is focused
        // instead of filled.
        val em: String = intent.getStringExtra("email") ?: ""
        if (em.isEmpty()) {
            focusFieldDelayed(emailField)
        } else {
            emailField.setText(em, TextView.BufferType.EDITABLE)
        }

        button.text = getString(R.string.Send)
        // Removes any click listener set on the text button, so here it only displays the
        // explanatory text.
        textButton.setOnClickListener(null)
        textButton.text = getText(R.string.forgot_password_message)
        textButton.typeface = ResourcesCompat.getFont(applicationContext, R.font.roboto_regular)

        // Hides the parent view of the password field rather than the field alone, removing
        // everything that parent groups with it.
        val container: ViewGroup = passwordField.parent as ViewGroup
        container.visibility = View.GONE

        updateFieldsPadding(listOf(R.id.cloud_email_email_label))
    }

    override fun headline(): String {
        return getString(R.string.forgot_password)
    }

    override fun submit() {
        // Submits only when no request is running and the stored email is non-empty after
        // validate() refreshes it.
        if (!requestInProgress && validate()) {
            requestStarted(button)
            ParseCloudService.get(applicationContext).requestPasswordReset(email) { resultCode: Int, errorMessage: String? ->
                var message = errorMessage
                requestFinished()
                if (resultCode == 0) {
                    // The lambda runs when the message completes and closes this screen with the
                    // shared transition.
                    showMessage(getString(R.string.message_mail_title), getString(R.string.passwort_reset_success_message), getDrawable(R.drawable.message_mail)) {
                        finish()
                        overridePendingTransition()
                    }
                } else {
                    if (resultCode == Constants.CLOUD_ERROR_USER_NOT_FOUND) {
                        message = getString(R.string.password_reset_email_not_found).toString().replace("%s", "\n" + email + "\n")
                    } else if (message == null) {
                        message = getString((R.string.cloud_error))
                    }
                    showErrorMessage(message)
                }
            }
        }
    }

    override fun validate(): Boolean {
        // No password is checked here; the button depends only on the email being non-empty after
        // trimming.
        email = emailField.text.trim().toString().lowercase()
        val valid = (!(email.isEmpty()))
        button.isEnabled = valid
        return valid
    }
}
