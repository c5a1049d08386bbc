/*
 * Holds the login buttons state, built once from the stored device's login type, and widens it to
 * all login types on a single UI event; the nested Factory takes the repository from the app
 * module so callers pass only the navigation source.
 */
package app.zentalin.cloud.ui.shared

import androidx.lifecycle.ViewModel

import app.zentalin.cloud.domain.DeviceRepository
import app.zentalin.cloud.ui.userProfile.LoginNavSource
import app.zentalin.main.di.AppModule

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking

class LoginButtonsViewModel(
    private val navSource: LoginNavSource,
    private val deviceRepository: DeviceRepository,
): ViewModel() {

    val uiState = MutableStateFlow(
        LoginButtonsUiState(
            currentLoginType = runBlocking { deviceRepository.getDevice()?.loginType },
            navSource = navSource,
        )
    )

    fun handleUiEvent(uiEvent: LoginButtonsUiEvent) {
        when (uiEvent) {
            LoginButtonsUiEvent.ShowAllLoginTypes -> uiState.update { it.copy(onlyShowCurrentLogin = false) }
        }
    }

    class Factory(
        private val appModule: AppModule
    ) {
        fun create(
            navSource: LoginNavSource
        ): LoginButtonsViewModel {
            return LoginButtonsViewModel(
                navSource = navSource,
                deviceRepository = appModule.deviceModule.deviceRepository,
            )
        }
    }
}
