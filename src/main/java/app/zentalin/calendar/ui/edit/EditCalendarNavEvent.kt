/*
 * Navigation events from the calendar edit view model; closing carries an optional calendar id.
 */
package app.zentalin.calendar.ui.edit

import app.zentalin.calendar.domain.CalendarId

sealed interface EditCalendarNavEvent {
    data class CloseScreen(val createdCalendarId: CalendarId?) : EditCalendarNavEvent
}
