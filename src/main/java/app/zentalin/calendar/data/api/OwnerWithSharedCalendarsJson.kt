package app.zentalin.calendar.data.api

import app.zentalin.calendar.domain.models.OwnerUserId

/**
 * All listed calendars belong to ownerUserId.
 */
data class OwnerWithSharedCalendarsJson(
    val ownerUserId: OwnerUserId,
    val name: String,
    val color: String,
    val calendars: List<CalendarJson>,
)
