/*
 * Hosts the calendar menu as Compose content inside a Fragment and connects two view models to one
 * content composable. The menu view model supplies menu state and handles menu events. A second
 * view model loads Android calendars, including read-only ones, and handles their events. Both
 * states are collected with lifecycle awareness and passed down with each view model's event
 * handler, so the composable reads state and sends events but holds neither view model itself.
 */
package app.zentalin.calendar.ui.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.zentalin.calendar.ui.AndroidCalendarsUiEvent
import app.zentalin.calendar.ui.AndroidCalendarsViewModel
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.utils.checkAllPermissionsState
import app.zentalin.event.data.androidCalendarPermissions
import app.zentalin.main.di.appModuleInstance

class CalendarMenuFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            ZentalinScreen {
                // The factory lambda runs only when no instance exists yet, so the same view model
                // is reused across recompositions instead of being rebuilt.
                val viewModelMenu = viewModel<CalendarMenuViewModel> {
                    CalendarMenuViewModel.Factory.create(appModule = appModuleInstance)
                }
                // With CREATED the state keeps being collected while the fragment is stopped,
                // unlike the default STARTED used for the calendars state below.
                val uiState by viewModelMenu.uiState.collectAsStateWithLifecycle(minActiveState = Lifecycle.State.CREATED)
                val viewModelAndroidCalendar = viewModel<AndroidCalendarsViewModel> {
                    // The permission state is read once here, when the view model is first
                    // created, and the reload is sent from inside the factory so it runs once
                    // rather than on every recomposition.
                    AndroidCalendarsViewModel.Factory.create(
                        appModule = appModuleInstance,
                        initialPermissionState = requireActivity().checkAllPermissionsState(
                            androidCalendarPermissions
                        ),
                        includeReadOnly = true,
                    ).also {
                        // initial load of the calendars
                        it.handleUiEvent(AndroidCalendarsUiEvent.ReloadCalendars)
                    }
                }
                val androidCalendarUiState by viewModelAndroidCalendar.uiState.collectAsStateWithLifecycle()
                CalendarMenuContent(
                    uiState = uiState,
                    handleUiEvent = viewModelMenu::handleUiEvent,
                    androidCalendarsUiState = androidCalendarUiState,
                    handleAndroidCalendarsUiEvent = viewModelAndroidCalendar::handleUiEvent,
                )
            }
        }
    }
}
