/*
 * Builds the template editing screen: it creates the ViewModel from the route arguments, renders
 * its state with EditTemplateContent, sends UI events back to it, and calls onNavigateBack when it
 * emits CloseScreen.
 */
package app.zentalin.templates.ui.edit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.main.di.appModuleInstance

@Composable
fun EditTemplateScreen(
    onNavigateBack: () -> Unit,
    uuid: String?,
    jobCalendarId: CalendarId?,
    autoInsertDay: CalendarDay?,
) = ZentalinScreen {
    // Runs only when no ViewModel is stored yet; later uuid, jobCalendarId or autoInsertDay changes
    // don't reach it.
    val viewModel = viewModel {
        EditTemplateViewModel.Factory.create(
            appModule = appModuleInstance,
            uuid = uuid,
            jobCalendarId = jobCalendarId?.value,
            autoInsertAtDay = autoInsertDay,
        )
    }
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The null initial value covers the time before navEvents emits anything, so the first
    // composition has no event to act on.
    val navEvent by viewModel.navEvents.collectAsStateWithLifecycle(initialValue = null)

    // Keyed on navEvent, so the effect restarts only when the collected event changes.
    LaunchedEffect(navEvent) {
        when (navEvent) {
            is EditTemplateNavigationEvent.CloseScreen -> {
                onNavigateBack()
            }

            null -> Unit
        }
    }

    // UI events go straight to the ViewModel through a function reference.
    EditTemplateContent(
        state = uiState,
        handleUiEvent = viewModel::handleUiEvent,
    )
}
