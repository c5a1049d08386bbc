/*
 * Holds Compose state for a form that collects a username and password and sends both to the cloud
 * service's updateUsername call. The screen writes input through the two update methods, checks
 * isInputValid, then calls changeName, which sets the loading, success and error flags the UI
 * reads. A return to the profile view is signalled by posting a NavEvent to a LiveData, either at
 * once or after 300 ms.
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

class ChangeEmailViewModel : ViewModel() {

    var isSuccessMessageVisible by mutableStateOf(false)
    var errorMessage by mutableStateOf("")
    var username by mutableStateOf("")
        private set
    var password by mutableStateOf("")
        private set
    var loading by mutableStateOf(false)
    var isErrorVisible by mutableStateOf(false)

    private val _navigateToProfileView = MutableLiveData<NavEvent<Unit>>()
    val navigateToProfileView: LiveData<NavEvent<Unit>> = _navigateToProfileView

    fun goBack() {
        _navigateToProfileView.value = NavEvent(Unit)
    }

    fun goBackDelayed() {
        viewModelScope.launch {
            delay(300L)
            _navigateToProfileView.value = NavEvent(Unit)
        }
    }

    fun changeName(context: Context) {
        // Rejects a second submit while one is running; loading is set before the launch, so a
        // repeat call comes back at once.
        if (loading) return
        loading = true
        viewModelScope.launch {
            try {
                val service = SpringCloudService.get(context)
                service.updateUsername(password, username)
                isSuccessMessageVisible = true
            } catch (e: NetworkException) {
                errorMessage = e.localizedMessage
                isErrorVisible = true
            }
            loading = false
        }
    }

    fun updateUsername(input: String) {
        username = input
    }

    fun updatePassword(input: String) {
        password = input
    }

    fun isInputValid(): Boolean {
        // True only when both fields hold a non-whitespace character: "a" and "x" pass, while a
        // password of "  " fails.
        return !(username.isBlank() || password.isBlank())
    }
}
