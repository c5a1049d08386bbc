/*
 * Turns the repository's stream of non-deleted event calendars into screen state, keeping only
 * writable ones, and exposes it as a StateFlow scoped to the view model. Factory wires in the app
 * module's calendar repository.
 */
package app.zentalin.calendar.ui.selection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.main.di.AppModule

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class CalendarSelectionViewModel(
    private val calendarRepository: CalendarRepository
) : ViewModel() {

    /**
     * Collects upstream only while someone subscribes; until the first mapped list arrives,
     * collectors see an empty list.
     */
    val uiState: StateFlow<CalendarSelectionUiState> =
        calendarRepository.observeCalendarsForTypeNotDeleted(CalendarType.Event)
            .map { calendars ->
                CalendarSelectionUiState(
                    // Only writable calendars can be selected
                    calendars = calendars
                        .filter { calendar -> !calendar.readOnly }
                )
            }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(),
                initialValue = CalendarSelectionUiState(calendars = emptyList()),
            )

    object Factory {

        // Builds a new view model on each call.
        fun create(appModule: AppModule) = CalendarSelectionViewModel(
            calendarRepository = appModule.calendarModule.calendarRepository,
        )
    }
}
