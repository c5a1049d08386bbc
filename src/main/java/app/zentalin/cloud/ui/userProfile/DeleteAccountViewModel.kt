/*
 * Deletes the signed-in user's account through UserService and exposes the Compose state a
 * delete-account screen reads: whether the confirmation is shown, whether a request is running,
 * and any error text. The screen calls showConfirmationMessage first, then deleteAccount once the
 * user confirms. On success a NavEvent is posted to navigateToProfileView. Network failures turn
 * into a visible error instead.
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

class DeleteAccountViewModel(private val userService: UserService) : ViewModel() {

    var isConfirmationMessageVisible by mutableStateOf(false)
    var errorMessage by mutableStateOf("")
    var loading by mutableStateOf(false)
    var isErrorVisible by mutableStateOf(false)

    fun showConfirmationMessage() {
        isConfirmationMessageVisible = true
    }

    fun deleteAccount() {
        // Ignores repeat calls while a deletion is still running, so double taps send only one
        // request.
        if (loading) return

        loading = true
        viewModelScope.launch {
            try {
                userService.deleteAccount()
                delay(300)
                _navigateToProfileView.value = NavEvent(Unit)
            } catch (e: NetworkException) {
                errorMessage = e.localizedMessage
                isErrorVisible = true
            }
            // Clears loading after a success and after a handled network failure alike, so the
            // user can retry.
            loading = false
        }
    }

    private val _navigateToProfileView = MutableLiveData<NavEvent<Unit>>()
    val navigateToProfileView: LiveData<NavEvent<Unit>> get() = _navigateToProfileView

    /**
     * Builds the view model with the UserService from the app's dependency module.
     */
    class Factory(private val appModule: AppModule) {
        fun create() = DeleteAccountViewModel(
            appModule.userModule.userService
        )
    }
}
