/*
 * Converts a Firebase data message into a SilentPushMessage, reading each field from its string
 * data map.
 */
@file:JvmName("SilentPushMessageKt")

package app.zentalin.cloud.silentpush

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.toOwnerUserId

import com.google.firebase.messaging.RemoteMessage

fun RemoteMessage.toDomain(): SilentPushMessage {
    val operation = this.data["operation"]
    val ownerUserId = this.data["ownerUserId"]?.let { it.toOwnerUserId() }
    // Only "true" in any letter case gives true; other text gives false, and a missing key gives
    // null.
    val calendarsChanged = this.data["calendarsChanged"]?.toBoolean()
    // Ids are split on commas without trimming spaces; a missing key gives an empty list.
    val syncCalendarIds = this.data["syncCalendarIds"]?.split(",")?.map { CalendarId(it) } ?: emptyList()
    return SilentPushMessage(
        op = operation,
        ownerUserId = ownerUserId,
        calendarsChanged = calendarsChanged,
        syncCalendarIds = syncCalendarIds
    )
}
