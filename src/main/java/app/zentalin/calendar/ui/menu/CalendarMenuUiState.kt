/*
 * Immutable snapshot of the calendar menu: job calendars, personal calendars and owner users with
 * selection state and calendar counts; canCreateNewJob defaults to true when not given.
 */
package app.zentalin.calendar.ui.menu

import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.OwnerUserId

data class CalendarMenuUiState(
    val myJobs: List<Calendar>,
    val myCalendars: List<Calendar>,
    val ownerUsers: List<OwnerUser>,
    val canCreateNewJob: Boolean = true,
) {
    data class OwnerUser(
        val userId: OwnerUserId,
        val name: String,
        val color: String,
        val selected: Boolean,
        val selectedCalendarCount: Int,
        val totalCalendarCount: Int,
    )
}
