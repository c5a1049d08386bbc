/*
 * Holds the sign-up form's values as Compose-observable state and submits them through
 * UserService, turning the outcome into flags the screen reacts to. The screen calls the update
 * methods as the user types, uses isInputValid to gate submission, then calls createAccount with a
 * Context for string lookup. Success sets forwardToLogin, an already-used username shows
 * loginMessage, and any other failure shows errorMessage.
 */
package app.zentalin.cloud.ui.userProfile

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.R
import app.zentalin.main.di.AppModule
import app.zentalin.user.data.rest.UsernameExistsException
import app.zentalin.user.domain.UserService
import kotlinx.coroutines.launch

class CreateAccountViewModel(private val userService: UserService) : ViewModel() {

    var username by mutableStateOf("")
        private set

    var firstName by mutableStateOf("")
        private set

    var lastName by mutableStateOf("")
        private set

    var password by mutableStateOf("")
        private set

    /**
     * Besides driving a progress indicator, this flag guards createAccount against overlapping
     * submissions.
     */
    var loading by mutableStateOf(false)
    var errorMessage by mutableStateOf("")
    var isErrorVisible by mutableStateOf(false)
    var loginMessage by mutableStateOf("")
    var isLoginMessageVisible by mutableStateOf(false)
    var forwardToLogin by mutableStateOf(false)


    fun updateUsername(input: String) {
        username = input
    }

    fun updateFirstName(input: String) {
        firstName = input
    }

    fun updateLastName(input: String) {
        lastName = input
    }

    fun updatePassword(input: String) {
        password = input
    }

    fun createAccount(context: Context) {
        // Taps while a request runs are ignored, and loading is set before launching so a second
        // call sees it at once.
        if (loading) return

        loading = true

        viewModelScope.launch {

            // The only email check is the presence of "@": "a@b" passes and "alice" fails. Loading
            // is reset before returning so the form can be resubmitted.
            if (!username.contains("@")) {
                errorMessage = context.getString(R.string.please_enter_a_valid_email_address)
                isErrorVisible = true
                loading = false
                return@launch
            }

            try {
                userService.createAccount(
                    username = username,
                    password = password,
                    firstName = firstName,
                    lastName = lastName
                )
                forwardToLogin = true
            } catch (exception: Exception) {
                // UsernameExistsException means the username is already in use.
                if (exception is UsernameExistsException) {
                    val usernameMessage =  "\n$username\n"
                    // Every literal "%s" in the resource string is replaced with the username
                    // padded by newlines.
                    loginMessage = context.getString(R.string.sing_up_already_registered).replace("%s", usernameMessage)
                    isLoginMessageVisible = true
                } else {
                    // A null localized message still shows the error, with empty text.
                    errorMessage = exception.localizedMessage ?: ""
                    isErrorVisible = true
                }
            }
            loading = false
        }
    }

    /**
     * Each field must hold a non-whitespace character; the "@" rule is checked only later, in
     * createAccount.
     */
    fun isInputValid(): Boolean {
        return username.isNotBlank()
                && password.isNotBlank()
                && firstName.isNotBlank()
                && lastName.isNotBlank()
    }

    class Factory(private val appModule: AppModule) {
        fun create(): CreateAccountViewModel {
            return CreateAccountViewModel(appModule.userModule.userService)
        }
    }
}
