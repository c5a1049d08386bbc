/*
 * Holds Compose-observable state for a screen that edits the user's first and last name and sends
 * them through UserService. Text input reaches the fields through updateFirstName and
 * updateLastName, isInputValid reports whether both are filled, and changeName runs the update in
 * viewModelScope. On success it sets the success flag; on a NetworkException it sets the error
 * text and error flag. goBackDelayed emits a one-shot NavEvent 300 ms later, and Factory supplies
 * the UserService from AppModule along with the starting names.
 */
package app.zentalin.cloud.ui.userProfile

import android.content.Context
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

class ChangeNameViewModel(
    private val userService: UserService,
    firstNameInitial: String?,
    lastNameInitial: String?,
) : ViewModel() {
    var isSuccessMessageVisible: Boolean by mutableStateOf(false)
    var errorMessage: String by mutableStateOf("")
    /**
     * A null starting name becomes an empty string, so isInputValid stays false until the user
     * types one.
     */
    var firstName: String by mutableStateOf(firstNameInitial ?: "")
        private set
    var lastName: String by mutableStateOf(lastNameInitial ?: "")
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

    fun changeName(context: Context) {
        // Ignores repeat calls while a request is in flight; loading is set before the coroutine
        // starts, so a second call right after the first returns here.
        if (loading) return
        loading = true
        viewModelScope.launch {
            try {
                userService.updateName(firstName, lastName)
                isSuccessMessageVisible = true
            } catch (e: NetworkException) {
                errorMessage = e.localizedMessage
                isErrorVisible = true
            }
            // Runs after either the success branch or the NetworkException branch, so the guard
            // opens again.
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
        // isNotBlank rejects whitespace, so a first name of "  " makes this false.
        return firstName.isNotBlank() && lastName.isNotBlank()
    }

    class Factory(private val appModule: AppModule) {
        fun create(firstNameInitial: String?, lastNameInitial: String?): ChangeNameViewModel {
            return ChangeNameViewModel(
                userService = appModule.userModule.userService,
                firstNameInitial,
                lastNameInitial,
            )
        }
    }
}
