/*
 * Holds the sign-up form as Compose state and submits it to the cloud service. The UI writes the
 * fields through the update functions and uses isInputValid to gate submission, then calls
 * createAccount. The result comes back only through flags: forwardToLogin on success, loginMessage
 * with isLoginMessageVisible for a taken username, and errorMessage with isErrorVisible otherwise.
 */
package app.zentalin.ui.cloud.userProfile

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.R
import app.zentalin.cloud.SpringCloudService
import app.zentalin.rest.UsernameExistsException
import kotlinx.coroutines.launch

class CreateAccountViewModel : ViewModel() {
    var errorMessage : String by mutableStateOf("")
    var loginMessage : String by mutableStateOf("")
    var firstName: String by mutableStateOf("")
        private set
    var lastName: String by mutableStateOf("")
        private set
    var password: String by mutableStateOf("")
        private set
    var username: String by mutableStateOf("")
        private set
    var loading : Boolean by mutableStateOf(false)
    var isErrorVisible : Boolean by mutableStateOf(false)
    var isLoginMessageVisible : Boolean by mutableStateOf(false)
    var forwardToLogin : Boolean by mutableStateOf(false)

    fun updateUsername(input : String){ username = input }
    fun updateFirstName(input : String){ firstName = input }
    fun updateLastName(input : String){ lastName = input }
    fun updatePassword(input : String){ password = input }

    /**
     * Create an account on the cloud service:
     * - on success, forward to login
     * - if the username is already registered, show the login message
     * - on any other failure, show the error message
     */
    fun createAccount(context : Context){
        // While a request is running, further calls return at once. Both the success and failure
        // paths reach the reset at the end of the coroutine.
        if(loading) return
        else loading = true

        viewModelScope.launch {
            try {
                val cloudService = SpringCloudService.get(context) as SpringCloudService
                cloudService.createAccount(username, password, firstName, lastName)
                forwardToLogin = true
            }
            catch (e: Exception){
                if(e is UsernameExistsException){
                    // Every "%s" in the resource is replaced by the username on its own line, so
                    // "alice" becomes "\nalice\n".
                    loginMessage = context.getString(R.string.sing_up_already_registered).replace("%s", "\n$username\n")
                    isLoginMessageVisible = true
                }
                else{
                    errorMessage = e.localizedMessage
                    isErrorVisible = true
                }
            }
            loading = false
        }
    }

    /**
     * Each field needs at least one non-whitespace character, so a password of only spaces fails.
     */
    fun isInputValid() = username.isNotBlank() && password.isNotBlank() && firstName.isNotBlank() && lastName.isNotBlank()

}
