/*
 * Hosts the owner user detail screen inside ZentalinScreen and builds its view model from the
 * given id and the app module. UI state and navigation events are collected only while the
 * lifecycle is active. The state chooses between the content view and the initial view, and a
 * close event is handed to the caller's callback.
 */
package app.zentalin.calendar.ui.detail

import app.zentalin.calendar.domain.models.OwnerUserId
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.main.di.appModuleInstance

@Composable
fun OwnerUserDetailsScreen(ownerUserId: OwnerUserId, closeScreen: () -> Unit) {
    ZentalinScreen {
        val viewModel = viewModel<OwnerUserDetailsViewModel> {
            OwnerUserDetailsViewModel.Factory.create(ownerUserId, appModuleInstance)
        }
        val uiState by viewModel.uiState.collectAsStateWithLifecycle()
        // Starting at null makes the effect below run once with nothing to do before any real
        // event arrives.
        val lastNavEvent by viewModel.navEvents.collectAsStateWithLifecycle(initialValue = null)

        LaunchedEffect(lastNavEvent) {
            when (lastNavEvent) {
                null -> {
                    // Do nothing
                }

                OwnerUserDetailsNavigationEvent.CloseScreen -> {
                    closeScreen()
                }
            }
            // Runs on every key change, the null start included, after any close callback has
            // returned.
            viewModel.resetNavEvent()
        }

        when (val state = uiState) {
            is OwnerUserDetailsUiState.Content -> {
                OwnerUserDetailsContent(
                    content = state,
                    onEvent = viewModel::handleUiEvent,
                )
            }

            OwnerUserDetailsUiState.Initial -> {
                OwnerUserDetailsInitial()
            }
        }
    }
}
