/*
 * Runs the account-creation form. validate reads the four text fields into this activity's fields,
 * trimming them and lowercasing the email. submit checks them, logs out any session that is still
 * open, and then calls submitInternal, which asks ParseCloudService to create the user. If that
 * works, the credentials go to CloudEmailSignInActivity. If not, the screen either offers to sign
 * in to the existing account or shows an error. When the sign-in activity reports success, that
 * result is passed back to this activity's caller.
 */
package app.zentalin.cloud

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.zentalin.Constants
import app.zentalin.MessageDialogCallback
import app.zentalin.MessageDialogFragment
import app.zentalin.R
import app.zentalin.db.ParseCloudService
import app.zentalin.util.ViewUtil
import com.parse.ParseUser
import java.util.Locale

class CloudSignUpActivity : CloudBaseFormActivity() {
    /**
     * These four values are set only by validate. submitInternal and the dialog callbacks read
     * them, so they hold whatever the last validate call saw.
     */
    private var firstName = ""
    private var lastName = ""
    var email = ""
        private set
    var password = ""
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ViewUtil.getStyledColor(R.attr.backgroundHeaderFooter, this)
        button.text = getString(R.string.create_account)
        textButton.visibility = View.GONE
        (firstNameField.parent as ViewGroup).visibility = View.VISIBLE
        (lastNameField.parent as ViewGroup).visibility = View.VISIBLE
        updateFieldsPadding(listOf(R.id.cloud_email_first_name_label, R.id.cloud_email_last_name_label,
            R.id.cloud_email_password_label, R.id.cloud_email_email_label))
        focusFieldDelayed(firstNameField)
    }

    override fun submit() {
        // The requestInProgress check stops a second request while one is pending. Passing false
        // also checks the email format, not just that the fields are filled.
        if(!requestInProgress && validate(false)) {
            requestStarted(button)
            val currentUser = ParseUser.getCurrentUser()
            // An existing session is ended before the new user is created. The logout callback
            // ignores its result, so the account is still created if logout fails.
            if(currentUser?.sessionToken != null) {
                ParseCloudService.get(applicationContext).logoutCurrentUser { _, _ ->
                    submitInternal()
                }
            } else {
                submitInternal()
            }
        }
    }

    fun submitInternal() {
        ParseCloudService.get(applicationContext).createUser(email, password, firstName, lastName) { code, errorString ->
            requestFinished()
            // A code of 0 means success. Any other code falls through to the error branch below.
            if(code == 0)  {
                // jump directly to EmailSignInActivity with prefilled credentials and mail message
                val intent = Intent(applicationContext, CloudEmailSignInActivity::class.java)
                intent.putExtra("email", email)
                intent.putExtra("password", password)
                intent.putExtra("showMailMessage", true)
                // This uses the sign-in request code, so onActivityResult can pass the sign-in
                // success back to this activity's caller.
                startSlideActivityForResult(intent, CloudBaseFormActivity.SIGN_IN_REQUEST_CODE)
            } else {
                var errorMessage : String = getString(R.string.cloud_error)
                var buttonsText = false
                if(code == Constants.CLOUD_ERROR_USER_ALREADY_EXISTS)  {
                    errorMessage = getString(R.string.sing_up_already_registered).replace("%s", "\n${email}\n")
                    buttonsText = true
                } else if(code== Constants.CLOUD_ERROR_PASSWORD_POLICY) {
                    errorMessage = getString(R.string.password_policy_message)
                    // Clearing the password and then running validate(true) sees an empty field,
                    // so the button is disabled until the user types a new password.
                    passwordField.text.clear()
                    validate(true)
                } else if(errorString != null) {
                    errorMessage = errorString
                }

                if(buttonsText)  {
                    val dialog = MessageDialogFragment()
                    dialog.setTitle(getString(R.string.oops))
                    dialog.setMessage(errorMessage)
                    dialog.setButton1Text(getString(R.string.sign_in))
                    dialog.setButton2Text(getString(R.string.Cancel))
                    dialog.setButton2Background(getDrawable(R.drawable.round_button_negative_selector))
                    dialog.setButton2TextColor(getColor(R.color.text_primary))
                    // The Sign In button opens the sign-in screen with the same credentials
                    // already filled in, but without the mail-message flag.
                    dialog.setButton1callback(object :
                        MessageDialogCallback {
                        override fun onButtonClick() {
                            val intent = Intent(applicationContext, CloudEmailSignInActivity::class.java)
                            intent.putExtra("email", email)
                            intent.putExtra("password", password)
                            startSlideActivityForResult(intent, CloudBaseFormActivity.SIGN_IN_REQUEST_CODE)
                            dialog.dismiss()
                        }
                    })
                    dialog.setButton2callback(object : MessageDialogCallback {
                        override fun onButtonClick() {
                            dialog.dismiss()
                        }
                    })
                    dialog.show(supportFragmentManager, "MessageDialog")
                } else {
                    showErrorMessage(errorMessage)
                }
            }
        }
    }

    fun isValidEmail(email: String) : Boolean {
        // The string is accepted if it has an "@" after the first character. For example, "@x"
        // fails because the index is 0, while "a@" passes.
        return email.indexOf("@") > 0
    }

    /**
     * The parameterless override checks only that the fields are not empty. It never checks the
     * email format.
     */
    override fun validate(): Boolean {
        return validate(true)
    }

    fun validate(emptyFieldsOnly: Boolean): Boolean {
        firstName = firstNameField.text.toString().trim()
        lastName = lastNameField.text.toString().trim()
        // Locale.ROOT keeps the lowercasing the same whatever the device's language is.
        email = emailField.text.toString().trim().lowercase(Locale.ROOT)
        password = passwordField.text.toString().trim()
        var validationFailed : String? = null
        var isValid = true
        if(firstName.isEmpty() || lastName.isEmpty() || email.isEmpty() || password.isEmpty()) {
            isValid = false
        } else {
            if(!emptyFieldsOnly && !isValidEmail(email))
                validationFailed = getString(R.string.please_enter_a_valid_email_address)
        }
        // The submit button's enabled state follows whether all four fields are filled. The result
        // is then read back from the button.
        button.isEnabled = isValid
        isValid = button.isEnabled

        // A format error is possible only when every field is filled and emptyFieldsOnly is false.
        // In that case it is shown and validation fails even though the button stays enabled.
        if(validationFailed != null) {
            showErrorMessage(validationFailed)
            isValid = false
        }

        return isValid
    }

    override fun headline() : String {
        return getString(R.string.create_account)
    }

    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This activity closes only when the child reports CLOUD_SIGN_IN_SUCCESS. Other results
        // leave the form open.
        if(resultCode == Activity.RESULT_OK && data != null) {
            if(data.getBooleanExtra(Constants.CLOUD_SIGN_IN_SUCCESS, false)) {
                val resultIntent = Intent()
                resultIntent.putExtra(Constants.CLOUD_SIGN_IN_SUCCESS, true)
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        }
    }
}
