/*
 * Holds Compose-observable state for a screen that changes the user's password by sending the old
 * and new values through UserService. Input goes through updateOldPassword and updateNewPassword,
 * and isInputValid requires both to be non-blank. changePassword runs the request in
 * viewModelScope and sets either the success flag or the error text and flag. goBackDelayed posts
 * a one-shot NavEvent after 300 ms.
 */
package app.zentalin.cloud.ui.userProfile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.common.data.rest.NetworkException
import app.zentalin.main.di.AppModule
import app.zentalin.user.domain.UserService
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChangePasswordViewModel(
    private val userService: UserService,
) : ViewModel() {
    var isSuccessMessageVisible: Boolean by mutableStateOf(false)
    var errorMessage: String by mutableStateOf("")
    /**
     * Both password fields start empty and can only change through the update methods below.
     */
    var oldPassword: String by mutableStateOf("")
        private set
    var newPassword: String by mutableStateOf("")
        private set
    var loading: Boolean by mutableStateOf(false)
    var isErrorVisible: Boolean by mutableStateOf(false)

    private val _navigateToProfileView = MutableLiveData<NavEvent<Unit>>()
    val navigateToProfileView: LiveData<NavEvent<Unit>> = _navigateToProfileView

    fun goBackDelayed() {
        viewModelScope.launch {
            delay(300)
            _navigateToProfileView.value = NavEvent(Unit)
        }
    }

    fun changePassword() {
        // The loading flag stops a second request from starting until the first has finished.
        if (loading) return
        loading = true
        viewModelScope.launch {
            try {
                userService.updatePassword(oldPassword, newPassword)
                isSuccessMessageVisible = true
            } catch (e: NetworkException) {
                // The exception's localized message is shown as the error text, and isErrorVisible
                // then reveals it.
                errorMessage = e.localizedMessage
                isErrorVisible = true
            }
            // Reached after success or after a caught NetworkException, so a new attempt is
            // allowed again.
            loading = false
        }
    }

    fun updateOldPassword(input: String) {
        oldPassword = input
    }
    fun updateNewPassword(input: String) {
        newPassword = input
    }

    fun isInputValid(): Boolean {
        // Both values must contain a non-whitespace character; an old password of "abc" with a new
        // one of " " fails.
        return oldPassword.isNotBlank() && newPassword.isNotBlank()
    }

    class Factory(private val appModule: AppModule) {
        fun create(): ChangePasswordViewModel {
            return ChangePasswordViewModel(
                userService = appModule.userModule.userService,
            )
        }
    }
}
