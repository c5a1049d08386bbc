/*
 * Saves an event whose start and end changed: it passes the row to eventDao.updateOrIgnoreLocally,
 * then replaces the notification rows for fullEvent's id with the given list.
 */
package app.zentalin.event.data

import app.zentalin.event.data.db.EventTable
import app.zentalin.event.data.db.EventWithRelations
import app.zentalin.shared.data.db.NotificationTable

internal suspend fun ZentalinEventRepositoryImpl.updateStartEndTables(
    updatedEventTable: EventTable,
    fullEvent: EventWithRelations,
    updatedNotificationTables: List<NotificationTable>,
) {
    eventDao.updateOrIgnoreLocally(updatedEventTable)
    eventDao.replaceNotificationsForEvent(fullEvent.event.id, updatedNotificationTables)
}
