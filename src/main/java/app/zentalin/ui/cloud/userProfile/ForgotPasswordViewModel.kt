/*
 * Keeps the username field and the request flags for a forgot-password screen. forgotPassword
 * skips calls while loading and sends the current username through the cloud service. It sets
 * isSuccessVisible when the call returns. Any exception sets errorMessage, using a string resource
 * when the exception has no message, and shows the error.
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
import kotlinx.coroutines.launch

class ForgotPasswordViewModel : ViewModel() {
    var username by mutableStateOf("")
        private set

    var errorMessage by mutableStateOf("")
    var loading by mutableStateOf(false)
    var isErrorVisible by mutableStateOf(false)
    var isSuccessVisible by mutableStateOf(false)

    fun updateUsername(input: String) {
        username = input
    }

    /**
     * Whitespace-only input such as "  " counts as invalid.
     */
    fun isInputValid() = username.isNotBlank()

    fun forgotPassword(context: Context) {
        if (loading) return
        loading = true
        viewModelScope.launch {
            try {
                SpringCloudService.get(context).forgotPassword(username)
                isSuccessVisible = true

            } catch (e: Exception) {
                val finalErrorMessage = e.message ?: context.getString(R.string.cloud_error)
                errorMessage = finalErrorMessage
                isErrorVisible = true
            }
            loading = false
        }
    }
}
