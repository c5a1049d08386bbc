/*
 * Notification row with uuid, direction, origin, offset and optional date; only eventId is
 * mutable, and templateId may be null.
 */
package app.zentalin.shared.data.db

import java.util.Date

data class NotificationTable(
    val id: Long,
    val notificationUuid: String,
    val direction: Int,
    val origin: Int,
    val offset: Double,
    val date: Date?,
    var eventId: Long?,
    val templateId: Long?
) {
    companion object
}
