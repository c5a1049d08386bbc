/*
 * Builds the job list screen state from the repository's live list of non-deleted Job calendars
 * and a local inputs flow holding the job chosen for deletion. Deleting takes two events:
 * SetJobForDelete marks a job, then ConfirmDeleteJob removes it through the repository and clears
 * the mark.
 */
package app.zentalin.calendar.ui.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.canCreateMore
import app.zentalin.main.di.AppModule

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class JobListViewModel(
    private val calendarRepository: CalendarRepository,
): ViewModel() {

    private val inputs = MutableStateFlow(JobListUiState.Inputs())

    /**
     * Re-emits whenever either source changes; upstream is collected only while subscribed, and
     * readers see the empty default until the first combined value arrives.
     */
    val uiState: StateFlow<JobListUiState> = combine(
        calendarRepository.observeCalendarsForTypeNotDeleted(type = CalendarType.Job),
        inputs,
    ){ jobs, inputs ->
        JobListUiState(
            jobs = jobs,
            canCreateNewJob = jobs.canCreateMore(),

            jobForDelete = inputs.jobForDelete,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(),
        initialValue = JobListUiState()
    )

    fun handleUiEvent(event: JobListUiEvent) {
        when (event) {
            is JobListUiEvent.SetJobForDelete -> {
                inputs.update { it.copy(jobForDelete = event.job) }
            }
            is JobListUiEvent.ConfirmDeleteJob -> {
                // Read before launching, so confirming with nothing marked does nothing; the mark
                // is cleared only after deleteCalendar returns, so a throw leaves it set.
                val job = inputs.value.jobForDelete
                if (job != null) {
                    viewModelScope.launch {
                        calendarRepository.deleteCalendar(calendar = job)
                        inputs.update { it.copy(jobForDelete = null) }
                    }
                }
            }
        }
    }

    object Factory {
        fun create(appModule: AppModule): JobListViewModel {
            return JobListViewModel(
                calendarRepository = appModule.calendarModule.calendarRepository,
            )
        }
    }
}
