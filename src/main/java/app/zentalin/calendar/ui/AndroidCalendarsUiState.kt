package app.zentalin.calendar.ui

import app.zentalin.calendar.domain.models.Calendar

sealed interface AndroidCalendarsUiState {
    data class NoPermission(val mayRequest: Boolean) : AndroidCalendarsUiState
    /**
     * selectedCalendars holds ids as strings, the same form as UpdateCalendarSelected.calendarId;
     * googleCalendars and calendars group calendars by account name.
     */
    data class Calendars(
        val hasPro: Boolean,
        val myPhoneCalendars: List<Calendar>,
        val googleCalendars: Map<String, List<Calendar>>,
        val calendars: Map<String, List<Calendar>>,
        val selectedCalendars: Set<String>,
    ) : AndroidCalendarsUiState
}
