/*
 * Screen events: pick or clear a job to delete, then confirm.
 */
package app.zentalin.calendar.ui.list

import app.zentalin.calendar.domain.models.Calendar

sealed interface JobListUiEvent {
    data class SetJobForDelete(val job: Calendar?): JobListUiEvent
    object ConfirmDeleteJob: JobListUiEvent
}
