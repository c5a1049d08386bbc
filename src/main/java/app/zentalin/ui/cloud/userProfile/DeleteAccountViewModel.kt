/*
 * Holds the Compose state for an account-deletion screen and runs the deletion in the view-model
 * scope. deleteAccount calls the cloud service, waits briefly, then posts a NavEvent on
 * navigateToProfileView. A NetworkException instead fills errorMessage and makes the error
 * visible. Either way, loading is cleared at the end.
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

class DeleteAccountViewModel : ViewModel() {

    var isConfirmationMessageVisible by mutableStateOf(false)
    var errorMessage by mutableStateOf("")
    var loading by mutableStateOf(false)
    var isErrorVisible by mutableStateOf(false)

    private val _navigateToProfileView = MutableLiveData<NavEvent>()
    val navigateToProfileView: LiveData<NavEvent> = _navigateToProfileView

    fun showConfirmationMessage() {
        isConfirmationMessageVisible = true
    }

    fun deleteAccount(context: Context) {
        // This guard keeps a second tap from starting a parallel delete while one is still
        // running.
        if (loading) return
        loading = true

        viewModelScope.launch {
            try {
                val reliableService = SpringCloudService.get(context)
                reliableService.deleteAccount()

                delay(300)

                // Wrapping the signal in a NavEvent lets the observer consume it once, so a
                // re-delivered value does not navigate again.
                _navigateToProfileView.value = NavEvent(content = Unit)

            } catch (e: NetworkException) {
                errorMessage = e.localizedMessage
                isErrorVisible = true
            }
            loading = false
        }
    }
}
