/*
 * Turns the repository's stream of non-deleted Job calendars into JobSelectionUiState.
 * canCreateNewJob is recomputed from the same list on every emission, so it always matches jobs.
 * stateIn keeps the latest state in viewModelScope and hands the current value to each new
 * collector.
 */
package app.zentalin.calendar.ui.selection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.canCreateMore
import app.zentalin.main.di.AppModule
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * ViewModel for the Job Selection screen. Exposes the list of non-deleted [CalendarType.Job]
 * calendars and whether the user may create another job (per [canCreateMore]).
 */
class JobSelectionViewModel(
    private val calendarRepository: CalendarRepository,
) : ViewModel() {

    object Factory {
        /**
         * Wires the calendar repository from appModule.calendarModule into a new instance.
         */
        fun create(appModule: AppModule): JobSelectionViewModel {
            return JobSelectionViewModel(
                calendarRepository = appModule.calendarModule.calendarRepository,
            )
        }
    }

    /**
     * Collectors get the default JobSelectionUiState() until the repository first emits; with no
     * stop timeout, upstream collection ends as soon as the last subscriber leaves.
     */
    val uiState = calendarRepository.observeCalendarsForTypeNotDeleted(type = CalendarType.Job)
        .map { jobs ->
            JobSelectionUiState(
                jobs = jobs,
                canCreateNewJob = jobs.canCreateMore(),
            )
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = JobSelectionUiState(),
        )
}
