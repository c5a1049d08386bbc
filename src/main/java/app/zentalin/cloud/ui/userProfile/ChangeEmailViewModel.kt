/*
 * Holds the Compose state for a form that sends a password and a new username through UserService,
 * and posts a one-shot event to return to the profile view. The update methods fill the fields,
 * isInputValid checks them, and changeEmail runs the request in viewModelScope while the loading
 * flag blocks repeat submits.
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

class ChangeEmailViewModel(
  private val userService: UserService
) : ViewModel() {

  class Factory(
      private val appModule: AppModule
  ) {

    fun create(): ChangeEmailViewModel {
      return ChangeEmailViewModel(appModule.userModule.userService)
    }
  }

  private val _navigateToProfileView = MutableLiveData<NavEvent<Unit>>()

  // LiveData is used to observe changes from the ViewModel and react to them
  val navigateToProfileView: LiveData<NavEvent<Unit>> = _navigateToProfileView

  var isErrorVisible by mutableStateOf(false)

  var errorMessage by mutableStateOf("")

  var isSuccessMessageVisible by mutableStateOf(false)

  var username by mutableStateOf("")
    private set

  var password by mutableStateOf("")
    private set

  var loading by mutableStateOf(false)

  fun goBackDelayed() {
    viewModelScope.launch {
      // Posts the navigation event 300 ms after the call.
      delay(300)
      _navigateToProfileView.value = NavEvent(Unit)
    }
  }

  fun changeEmail(context: Context) {
    // Returns at once while a request is running, so a second tap starts no parallel update.
    if (loading) {
        return
    }
    loading = true
    viewModelScope.launch {
      try {
        userService.updateUsername(password, username);
        isSuccessMessageVisible = true
      } catch (e: Exception) {
        // Only a NetworkException sets the error state; any other exception is rethrown from the
        // coroutine.
        when (e) {
          is NetworkException -> {
            // display the error message to the user
            errorMessage = e.localizedMessage!!
            isErrorVisible = true
          }
          else -> throw e
        }
      }
      loading = false
    }
  }

  fun updateUsername(username: String) {
    this.username = username
  }

  fun updatePassword(newPassword: String) {
    password = newPassword
  }

  fun isInputValid(): Boolean {
    // Both fields need a non-whitespace character; a password of three spaces gives false.
    return !username.isBlank() && !password.isBlank()
  }
}
