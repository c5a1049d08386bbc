package app.zentalin.calendar.ui.menu

import app.zentalin.calendar.domain.models.OwnerUserId

data class CalendarMenuUiState(
    val myJobs: List<CalendarDisplayModel.Job>,
    val myCalendars: List<CalendarDisplayModel.AndroidCalendar>,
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
