/*
 * Serializable record of one pending alarm: its trigger time, the notification and event it
 * belongs to, and its display text.
 */
package app.zentalin.notification.domain

import kotlinx.serialization.Serializable

@Serializable
data class AlarmRequest (
    val id: String,
    val type: Type,
    val triggerTime: Long,
    val notificationUuid: String,
    val title: String?,
    val body: String,
    val eventUuid: String,
    val recurrenceInstanceDateInt: Int?
) {
    enum class Type {
        Notification
    }
}
