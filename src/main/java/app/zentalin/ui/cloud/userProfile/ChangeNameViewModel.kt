/*
 * Holds Compose state for a form that edits a first and last name and sends them to the cloud
 * service's updateName call. Initial values come from the constructor, and the update methods
 * replace them as the user types. After isInputValid passes, changeName runs the request and sets
 * the loading, success and error flags. A return to the profile view is signalled through a
 * NavEvent on a LiveData, either at once or after 300 ms.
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

class ChangeNameViewModel(
    firstName: String?,
    lastName: String?,
) : ViewModel() {

    var isSuccessMessageVisible by mutableStateOf(false)
    var errorMessage by mutableStateOf("")
    /**
     * A null constructor argument starts the field as "", so isInputValid stays false until text
     * is entered.
     */
    var firstName by mutableStateOf(firstName ?: "")
        private set
    var lastName by mutableStateOf(lastName ?: "")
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
        // Setting loading before the launch blocks a repeat submit while a request is in flight.
        if (loading) return
        loading = true
        viewModelScope.launch {
            try {
                val service = SpringCloudService.get(context)
                service.updateName(firstName, lastName)
                isSuccessMessageVisible = true
            } catch (e: NetworkException) {
                errorMessage = e.localizedMessage
                isErrorVisible = true
            }
            loading = false
        }
    }

    fun updateFirstName(input: String) {
        firstName = input
    }

    fun updateLastName(input: String) {
        lastName = input
    }

    fun isInputValid(): Boolean {
        // Both names need a non-whitespace character, e.g. "Ann" and " " fails.
        return !(firstName.isBlank() || lastName.isBlank())
    }
}
