/*
 * Holds Compose state for a password-change form. updateOldPassword and updateNewPassword store
 * the field text, isInputValid checks both fields, and changeName sends them to SpringCloudService
 * from viewModelScope. While a request runs, loading stops a second submit. Success sets
 * isSuccessMessageVisible, and a NetworkException fills errorMessage and sets isErrorVisible.
 * Going back is sent as a NavEvent on navigateToProfileView, either at once or after a delay.
 */
package app.zentalin.ui.cloud.userProfile

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.cloud.SpringCloudService
import app.zentalin.rest.NetworkException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * ViewModel for the change password view.
 */
class ChangePasswordViewModel : ViewModel() {

    var isSuccessMessageVisible by mutableStateOf(false)

    var errorMessage by mutableStateOf("")

    var oldPassword by mutableStateOf("")
        /**
         * The setters are private, so text changes go through updateOldPassword and
         * updateNewPassword.
         */
        private set
    var newPassword by mutableStateOf("")
        private set

    /**
     * The loading state.
     */
    var loading by mutableStateOf(false)
    var isErrorVisible by mutableStateOf(false)

    private val _navigateToProfileView: MutableLiveData<NavEvent<Unit>> = MutableLiveData();
    val navigateToProfileView: LiveData<NavEvent<Unit>> = _navigateToProfileView

    /**
     * Handles the go back action.
     */
    fun goBack() {
        // Each call sets a new NavEvent object on the LiveData.
        _navigateToProfileView.value = NavEvent(Unit)
    }

    /**
     * Sends the same event as goBack, but after a 300 ms delay. If the ViewModel is cleared first,
     * viewModelScope cancels the coroutine and no event is sent.
     */
    fun goBackDelayed() {
        viewModelScope.launch {
            delay(300)
            _navigateToProfileView.value = NavEvent(Unit)
        }
    }

    /**
     * Updates the password.
     */
    fun changeName(context: Context) {
        // Repeated calls during a request do nothing. loading goes back to false only after the
        // update succeeds or a NetworkException is handled.
        if (loading) return
        loading = true
        viewModelScope.launch {
            try {
                val service = SpringCloudService.get(context) as SpringCloudService
                service.updatePassword(oldPassword, newPassword)
                isSuccessMessageVisible = true
            } catch (e: Exception) {
                this.run {
                    when (e) {
                        is NetworkException -> {
                            errorMessage = e.localizedMessage
                            isErrorVisible = true
                        }

                        else -> {
                            throw e
                        }
                    }
                }
            }
            loading = false
        }
    }

    fun updateOldPassword(input: String) {
        oldPassword = input
    }

    fun updateNewPassword(input: String) {
        newPassword = input
    }

    /**
     * Each field needs at least one non-whitespace character, so "  " counts as empty.
     */
    fun isInputValid(): Boolean {
        return oldPassword.isNotBlank() && newPassword.isNotBlank()
    }
}
