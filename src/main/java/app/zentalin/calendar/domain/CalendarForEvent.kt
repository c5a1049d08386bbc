/*
 * Carries the calendar fields that an event needs. Only calendarId is var, so it can be set after
 * the object is built.
 */
package app.zentalin.calendar.domain

import app.zentalin.event.domain.models.EventType

data class CalendarForEvent(
    var calendarId: String?,
    val ownerUserId: OwnerUserId?,
    val name: String,
    val color: String,
    val selected: Boolean,
    val selectedEventTypes: List<EventType>,
)
