/*
 * Sets one shared start and end time on a set of events, reschedules each event's notifications
 * from the new start, and then posts a user data change for the requested UUIDs.
 */
package app.zentalin.event.data

import app.zentalin.common.data.chunkedQuery
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeSource

private suspend fun ZentalinEventRepositoryImpl.applyTimesToEvents(
    eventUuids: Set<String>,
    startTime: Double,
    endTime: Double
) {
    // Rows are loaded through chunkedQuery, so the whole UUID set is never handed to the DAO in
    // one call.
    val events = eventUuids.toList().chunkedQuery { chunk ->
        eventDao.getByUuidsWithBreaksAndNotifications(chunk)
    }
    val eventIds = events.map { it.event.id }
    // The time update and the notification rebuild share one transaction, so they are written
    // together.
    withTransaction {
        eventDao.updateEventTimes(eventIds, startTime, endTime)
        events.forEach {
            updateNotifications(it.event, startTime, true)
        }
    }
    // The change lists every requested UUID, even one the lookup did not return.
    dataChangeDelegator.post(
        DataChange(
            eventUuids = eventUuids.toList(),
            source = DataChangeSource.User
        )
    )
}
