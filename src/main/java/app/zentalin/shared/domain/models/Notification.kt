/*
 * Describes a reminder by direction, start-or-end origin and offset, with an optional resolved
 * date.
 */
package app.zentalin.shared.domain.models

import java.util.Date

data class Notification (
    val uuid: String,
    val direction: NotificationDirection,
    val origin: NotificationOrigin,
    val offset: Double,
    val date: Date?,
)
