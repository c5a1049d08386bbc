/*
 * Helpers for the owner check on shared calendars and for toggling which event types a calendar
 * selects.
 */
@file:JvmName("CommonCalendarHelpersKt")

package app.zentalin.calendar.domain

import app.zentalin.event.domain.models.EventType

/**
 * Returns Nothing, so a call can stand in as an elvis fallback.
 */
fun errorOwnerUserIdRequired(): Nothing {
    error("OwnerUserId is required for shared calendars")
}

/**
 * Returns null when nothing changes. Selecting with no types gives every EventType, and
 * deselecting with two or more gives an empty list.
 */
fun getNewSelectedEventTypes(
    selected: Boolean,
    currentTypes: List<EventType>
): List<EventType>? {
    return when {
        selected && currentTypes.isEmpty() -> EventType.entries
        !selected && currentTypes.size > 1 -> emptyList()
        else -> null
    }
}
