/*
 * Holds Compose-observable state for a password-reset form and sends the reset request for the
 * entered username through UserService on the view model's coroutine scope. Success or failure is
 * reported only through the visibility flags and error text, which the screen reads.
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
import app.zentalin.user.domain.UserService
import kotlinx.coroutines.launch

class ForgotPasswordViewModel(
    private val userService: UserService
) : ViewModel() {

    var username: String by mutableStateOf("")
        private set

    var loading: Boolean by mutableStateOf(false)
    var isErrorVisible by mutableStateOf(false)
    var isSuccessVisible by mutableStateOf(false)
    var errorMessage by mutableStateOf("")

    fun updateUsername(input: String) {
        this.username = input
    }

    fun forgotPassword(context: Context) {
        // Ignores repeated taps while a request is running, so at most one reset call is in
        // flight; the coroutine clears the flag after success or failure.
        if (loading) return
        loading = true

        viewModelScope.launch {
            try {
                userService.forgotPassword(username)
                isSuccessVisible = true
            } catch (e: Exception) {
                // Shows the exception's own message, falling back to the localized cloud error
                // text when that message is null.
                errorMessage = e.message ?: context.getString(R.string.cloud_error)
                isErrorVisible = true
            }
            loading = false
        }
    }

    fun isInputValid(): Boolean = username.isNotBlank()

    class Factory(private val appModule: AppModule) {
        fun create(): ForgotPasswordViewModel = ForgotPasswordViewModel(appModule.userModule.userService)
    }
}
