/*
 * Holds Compose-observable username and password for a login form, seeded from optional initial
 * values. Both setters are private, so screens change the fields only through the update methods.
 */
package app.zentalin.cloud.ui.userProfile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import app.zentalin.main.di.AppModule

class LoginViewModel(usernameInitial: String?, passwordInitial: String?) : ViewModel() {

    /**
     * A null initial value starts the field empty.
     */
    var username: String by mutableStateOf(usernameInitial ?: "")
        private set

    var password: String by mutableStateOf(passwordInitial ?: "")
        private set

    fun updateUsername(input: String) {
        this.username = input
    }

    fun updatePassword(input: String) {
        this.password = input
    }

    /**
     * Both fields need at least one non-whitespace character, so a password of only spaces fails.
     */
    fun isInputValid(): Boolean = username.isNotBlank() && password.isNotBlank()

    class Factory(private val appModule: AppModule) {
        fun create(usernameInitial: String?, passwordInitial: String?): LoginViewModel = LoginViewModel(usernameInitial, passwordInitial)
    }
}
