package app.zentalin.calendar.ui

import app.zentalin.calendar.domain.models.OwnerUserWithCalendars

sealed interface AndroidCalendarsUiState {
    data class NoPermission(val mayRequest: Boolean) : AndroidCalendarsUiState
    /**
     * selectedCalendars holds ids as strings, the same form as UpdateCalendarSelected.calendarId;
     * googleCalendars groups Google calendars under a phone calendar key.
     */
    data class Calendars(
        val hasPro: Boolean,
        val myPhoneCalendars: List<app.zentalin.domain.models.CalendarInfo.Phone>,
        val googleCalendars: Map<app.zentalin.domain.models.CalendarInfo.Phone, List<app.zentalin.domain.models.CalendarInfo.Google>>,
        val calendars: Map<OwnerUserWithCalendars, List<app.zentalin.domain.models.CalendarInfo>>,
        val selectedCalendars: Set<String>,
    ) : AndroidCalendarsUiState
}
