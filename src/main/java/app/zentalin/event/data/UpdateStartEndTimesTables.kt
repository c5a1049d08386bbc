/*
 * Saves an event whose start and end times changed in two steps: updateOrIgnoreLocally on the
 * event row, then replacing the notifications stored under existingTables' event id.
 */
package app.zentalin.event.data

import app.zentalin.event.data.db.EventTable
import app.zentalin.event.data.db.EventWithNotifications
import app.zentalin.shared.data.db.NotificationTable

internal suspend fun ZentalinEventRepositoryImpl.updateStartEndTimesTables(
    updatedEventTable: EventTable,
    existingTables: EventWithNotifications,
    updatedNotificationTables: List<NotificationTable>
) {
    eventDao.updateOrIgnoreLocally(updatedEventTable)
    eventDao.replaceNotificationsForEvent(existingTables.event.id, updatedNotificationTables)
}
