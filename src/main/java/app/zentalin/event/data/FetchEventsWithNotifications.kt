/*
 * Loads the events with the given uuids together with their notifications through a single DAO
 * query.
 */
package app.zentalin.event.data

import app.zentalin.event.data.db.EventWithNotifications

internal suspend fun ZentalinEventRepositoryImpl.fetchEventsWithNotifications(uuids: List<String>): List<EventWithNotifications> {
    return eventDao.findEventsWithNotificationsForUuids(uuids, null)
}
