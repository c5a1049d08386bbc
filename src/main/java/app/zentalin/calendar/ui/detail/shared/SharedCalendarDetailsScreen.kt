/*
 * Shows the shared-calendar detail screen for one owner. It builds a view model from the owner id
 * and the app module, then collects its UI state and navigation events with lifecycle awareness.
 * Content is drawn only once the state is Content, and navigation events become closeScreen calls.
 */
package app.zentalin.calendar.ui.detail.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.zentalin.calendar.domain.OwnerUserId
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.main.di.appModuleInstance

@Composable
fun SharedCalendarDetailsScreen(
    ownerUserId: OwnerUserId,
    closeScreen: () -> Unit,
) = ZentalinScreen {
    val vm = viewModel<SharedCalendarDetailsViewModel> {
        SharedCalendarDetailsViewModel.Factory.create(
            ownerUserId = ownerUserId,
            appModule = appModuleInstance,
        )
    }
    val uiState = vm.uiState.collectAsStateWithLifecycle()
    val navEvent = vm.navEvents.collectAsStateWithLifecycle(initialValue = null)

    // Reruns whenever the collected event changes, and resetNavEvent is called after every value,
    // null included.
    LaunchedEffect(navEvent.value) {
        when (navEvent.value) {
            SharedCalendarDetailsNavigationEvent.CloseScreen -> closeScreen()
            null -> Unit
        }
        vm.resetNavEvent()
    }

    LaunchedEffect(Unit) {
        vm.init()
    }

    when (val state = uiState.value) {
        is SharedCalendarDetailsUiState.Content -> SharedCalendarDetailsContent(
            uiState = state,
            handleUiEvent = vm::handleUiEvent,
        )
        // Initial draws nothing until the view model publishes Content.
        SharedCalendarDetailsUiState.Initial -> Unit
    }
}
