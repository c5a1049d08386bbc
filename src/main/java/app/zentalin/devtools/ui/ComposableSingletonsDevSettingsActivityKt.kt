/*
 * Supplies the composable content of the developer settings screen. It obtains a
 * DevSettingsViewModel, collects its UI state, and passes that state and the event handler into
 * DevSettingsScreen inside ZentalinScreen.
 */
package app.zentalin.devtools.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.main.di.appModuleInstance

/**
 * Top-level screen for [DevSettingsActivity]: ViewModel + [ZentalinScreen] + [DevSettingsScreen].
 */
internal object ComposableSingletonsDevSettingsActivityKt {
    internal val screenContent: @Composable () -> Unit = {
        val viewModel: DevSettingsViewModel = viewModel {
            // The factory runs only when the ViewModel store has no instance yet, so later
            // recompositions reuse the same ViewModel.
            DevSettingsViewModel.Factory(appModuleInstance).create()
        }
        val uiState: State<DevSettingsUiState> = viewModel.uiState.collectAsStateWithLifecycle()
        ZentalinScreen {
            // Reading uiState.value here makes this content recompose on each new state. The state
            // is collected only while the lifecycle is at least started.
            DevSettingsScreen(
                uiState.value,
                viewModel::handleUiEvent,
            )
        }
    }
}
