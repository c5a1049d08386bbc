/*
 * Converts a Notification between REST, database, domain and Android reminder forms. Direction and
 * origin are stored as integer values and read back through fromValue. Every non-Android offset
 * passes through forcePositive, so zero or negative offsets become 0. The REST form has no date,
 * so the JSON mapping sets it to null.
 */
package app.zentalin.shared.data.mappers

import app.zentalin.common.utils.Log
import app.zentalin.common.utils.TimeInterval
import app.zentalin.shared.data.android.AndroidReminder
import app.zentalin.shared.data.db.NotificationTable
import app.zentalin.shared.data.rest.NotificationJson
import app.zentalin.shared.domain.models.Notification
import app.zentalin.shared.domain.models.NotificationDirection
import app.zentalin.shared.domain.models.NotificationOrigin

fun NotificationJson.toDomain() = Notification(
    uuid = uuid,
    direction = NotificationDirection.fromValue(direction),
    origin = NotificationOrigin.fromValue(origin),
    offset = offset.forcePositive(),
    date = null
)

fun Notification.toJson() = NotificationJson(
    uuid = uuid,
    direction = direction.value,
    origin = origin.value,
    offset = offset.forcePositive()
)

fun NotificationTable.toDomain() = Notification(
    uuid = notificationUuid,
    direction = NotificationDirection.fromValue(direction),
    origin = NotificationOrigin.fromValue(origin),
    offset = offset.forcePositive(),
    date = date
)

fun Notification.toData(
    id: Long,
    eventId: Long?,
    templateId: Long?,
) = NotificationTable(
    id = id,
    notificationUuid = uuid,
    direction = direction.value,
    origin = origin.value,
    offset = offset.forcePositive(),
    date = date,
    eventId = eventId,
    templateId = templateId
)

fun Notification.toAndroidReminder(): AndroidReminder? {
    // Only Before-Start notifications have a reminder form; anything After or tied to End is
    // logged and dropped as null.
    if (direction == NotificationDirection.After || origin == NotificationOrigin.End) {
        Log.d("Mapping to android reminder is not supported for $this")
        return null
    }
    return AndroidReminder(
        id = 0L,
        minutes = TimeInterval(0,0,offset.toInt()).getMinutes()
    )
}

fun AndroidReminder.toDomain(): Notification {
    // The sign of minutes carries the direction: negative means After, and the seconds are negated
    // so the stored offset stays positive.
    var offsetSeconds = TimeInterval(0,minutes,0).getSeconds()
    val direction: NotificationDirection

    if (minutes < 0) {
        direction = NotificationDirection.After
        offsetSeconds *= -1
    } else {
        direction = NotificationDirection.Before
    }

    return Notification(
        uuid = id.toString(),
        direction = direction,
        origin = NotificationOrigin.Start,
        offset = offsetSeconds.toDouble(),
        date = null
    )
}

/**
 * NaN is returned unchanged, since NaN <= 0.0 is false.
 */
private fun Double.forcePositive() =
    if (this <= 0.0) 0.0 else this
