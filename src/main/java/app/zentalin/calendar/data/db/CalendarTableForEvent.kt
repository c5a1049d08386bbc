/*
 * Holds one calendar's fields for an event; only calendarId can be reassigned after construction.
 */
package app.zentalin.calendar.data.db

import app.zentalin.calendar.domain.OwnerUserId

data class CalendarTableForEvent(
    var calendarId: String?,
    val ownerUserId: OwnerUserId?,
    val name: String,
    val color: String,
    val selected: Boolean,
    val selectedEventTypes: List<*>
)
