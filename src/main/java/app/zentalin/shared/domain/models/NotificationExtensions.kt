/*
 * Resolves a notification to a concrete date relative to an event's start and end, and compares or
 * deduplicates notifications while ignoring uuid and date. Origin picks the anchor, Before negates
 * the offset, and whole-day offsets move by calendar days so the local time survives
 * daylight-saving shifts.
 */
package app.zentalin.shared.domain.models

import app.zentalin.common.utils.TimeInterval
import java.time.ZonedDateTime
import java.util.Date
import kotlin.math.roundToLong

fun Notification.notificationDateForEvent(startDate: ZonedDateTime, endDate: ZonedDateTime): Date? {

    val zonedDateTime =
        if ((direction == NotificationDirection.Before) && origin == NotificationOrigin.Start) {
            startDate.plusNotificationOffset(offset * -1)
        } else if ((direction == NotificationDirection.After) && origin == NotificationOrigin.Start) {
            startDate.plusNotificationOffset(offset)
        } else if ((direction == NotificationDirection.Before) && origin == NotificationOrigin.End) {
            endDate.plusNotificationOffset(offset * -1)
        } else if ((direction == NotificationDirection.After) && origin == NotificationOrigin.End) {
            endDate.plusNotificationOffset(offset)
        } else {
            null
        }

    zonedDateTime ?: return null

    return Date.from(zonedDateTime!!.toInstant())
}

private fun ZonedDateTime.plusNotificationOffset(offset: Double): ZonedDateTime {
    // With a day of 86400 seconds, -172800 moves back two calendar days keeping the wall-clock
    // time, while 5400 adds exactly 5400 seconds.
    val offset = offset.roundToLong()
    val oneDay = TimeInterval(days = 1).value.roundToLong()

    if (offset % oneDay == 0L) {
        val daysOffset = offset / oneDay
        return this.plusDays(daysOffset)
    } else {
        return this.plusSeconds(offset)
    }
}


/**
 * Two nulls are equal, and a null against a non-null is not.
 */
fun Notification?.notificationEquals(other: Notification?): Boolean {
    val l = this?.copy(uuid = "", date = null)
    val r = other?.copy(uuid = "", date = null)
    return l == r
}

/**
 * Keeps the first of each direction-origin-offset match, then sorts start before end, before ahead
 * of after, and offset ascending.
 */
fun List<Notification>.removeDuplicatesAndSort(): List<Notification> {
    val addedNotifications = hashSetOf<Notification>()
    val notifications = arrayListOf<Notification>()
    for (notification in this) {
        val withoutIds = notification.copy(uuid = "", date = null)
        if (addedNotifications.add(withoutIds)) {
            notifications.add(notification)
        }
    }
    return notifications.sortedWith(compareBy(
        { it.origin.value },
        { it.direction.value },
        { it.offset },
    ))
}
