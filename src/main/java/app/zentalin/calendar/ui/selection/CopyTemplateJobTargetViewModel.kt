/*
 * Exposes a StateFlow of the repository's non-deleted Job calendars, paired with whether another
 * job may be created. Each repository emission is mapped into a CopyTemplateJobTargetUiState, and
 * stateIn holds the latest one in viewModelScope.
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

class CopyTemplateJobTargetViewModel(
    private val calendarRepository: CalendarRepository,
) : ViewModel() {

    object Factory {
        /**
         * Builds the view model with the calendar repository taken from appModule.calendarModule.
         */
        fun create(appModule: AppModule): CopyTemplateJobTargetViewModel {
            return CopyTemplateJobTargetViewModel(
                calendarRepository = appModule.calendarModule.calendarRepository,
            )
        }
    }

    /**
     * WhileSubscribed() with no timeout stops collecting the repository as soon as the last
     * collector leaves and restarts it on the next one; until the first emission, collectors see
     * the default CopyTemplateJobTargetUiState().
     */
    val uiState = calendarRepository.observeCalendarsForTypeNotDeleted(type = CalendarType.Job)
        .map { jobs ->
            CopyTemplateJobTargetUiState(
                jobs = jobs,
                canCreateNewJob = jobs.canCreateMore(),
            )
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = CopyTemplateJobTargetUiState(),
        )
}
