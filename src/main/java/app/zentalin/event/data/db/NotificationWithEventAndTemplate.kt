package app.zentalin.event.data.db

import app.zentalin.shared.data.db.NotificationTable

/**
 * Notification joined with its event and template data.
 */
data class NotificationWithEventAndTemplate(
    val notification: NotificationTable,
    val event: EventWithTemplate?
)
