/*
 * Payload of a silent push; every field except syncCalendarIds is nullable.
 */
package app.zentalin.cloud.silentpush

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.OwnerUserId

data class SilentPushMessage(
    val op: String?,
    val ownerUserId: OwnerUserId?,
    val calendarsChanged: Boolean?,
    val syncCalendarIds: List<CalendarId>
)
