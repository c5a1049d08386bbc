/*
 * Sets the all-day flag on a set of events and keeps their notifications consistent with it. Rows
 * are loaded by uuid first. One transaction then updates the flag, marks the rows as locally
 * modified and rebuilds each event's notifications. A user-sourced data change for the requested
 * uuids is posted only after that transaction ends.
 */
package app.zentalin.event.data

import app.zentalin.common.data.chunkedQuery
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.data.mappers.toDomain
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.shared.data.mappers.toData
import kotlinx.coroutines.CoroutineScope

internal class ApplyAllDayToEvents(
    private val eventUuids: Set<String>,
    private val repository: ZentalinEventRepositoryImpl,
    private val value: Boolean,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Rows are read before the transaction opens, and uuids with no matching row drop out
        // here, though they still appear in the posted change.
        val events = chunkedQuery(eventUuids.toList()) { uuids ->
            repository.eventDao.findEventsWithNotificationsForUuids(uuids)
        }
        repository.withTransaction {
            val ids = events.map { it.event.id }
            repository.eventDao.internalUpdateAllDayForEvents(
                ids,
                allDay = value,
            )
            repository.eventDao.modifiedLocally(ids)

            // Notification times depend on the all-day flag, so recalculate them for every event
            events.forEach { event ->
                val domain = event.toDomain()
                // The stored dates and times are reused, but allDay takes the new value because
                // these rows were loaded before the flag was updated.
                val notifications = domain.notifications.calculateNotifications(
                    startDay = CalendarDay(event.event.date),
                    startTime = event.event.startTime,
                    endDay = CalendarDay(event.event.endDate),
                    endTime = event.event.endTime,
                    allDay = value,
                )
                repository.eventDao.replaceNotificationsForEvent(
                    eventId = event.event.id,
                    notifications = notifications.map { it.toData(0L, event.event.id, null) },
                )
            }
        }
        repository.dataChangeDelegator.post(
            DataChange(
                eventUuids = eventUuids.toList(),
                source = DataChangeSource.User,
            ),
        )
    }
}
