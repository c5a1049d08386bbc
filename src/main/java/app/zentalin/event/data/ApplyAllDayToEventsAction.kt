/*
 * Loads the events for the given uuids together with their notifications, working on the IO
 * dispatcher. In one transaction it sets their all-day flag, marks them as locally modified and
 * rebuilds each event's notifications for the new flag. After the transaction it posts a
 * user-sourced data change.
 */
package app.zentalin.event.data

import app.zentalin.common.data.chunkedQuery
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.data.mappers.toDomain
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.shared.data.mappers.toData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Apply the given all day state to a list of events.
 */
internal class ApplyAllDayToEventsAction(
    private val repository: ZentalinEventRepositoryImpl,
    private val eventUuids: Set<String>,
    private val value: Boolean,
) {
    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            val eventsWithRelations = chunkedQuery(eventUuids.toList()) { eventUuids ->
                repository.eventDao.findEventsWithNotificationsForUuids(eventUuids, null)
            }

            // Ids come only from rows actually found, so uuids with no stored event are skipped by
            // every update below.
            val updatedAllDayEventIds = eventsWithRelations.map { it.event.id }

            // Update the all day state
            repository.withTransaction {
                repository.eventDao.internalUpdateAllDayForEvents(updatedAllDayEventIds, value)
                repository.eventDao.modifiedLocally(updatedAllDayEventIds)
                eventsWithRelations.forEach {
                    val event = it.toDomain()
                    // The loaded rows predate the flag update, so the new state is passed as
                    // allDay = value rather than read from the row.
                    repository.eventDao.replaceNotificationsForEvent(
                        eventId = it.event.id,
                        event.notifications.calculateNotifications(
                            startDay = CalendarDay(it.event.date),
                            startTime = it.event.startTime,
                            endDay = CalendarDay(it.event.endDate),
                            endTime = it.event.endTime,
                            allDay = value,
                        ).map { notification -> notification.toData(0L, it.event.id, null) }
                    )
                }
            }

            // Runs only after the transaction returns, and lists every requested uuid, including
            // ones with no stored event.
            repository.dataChangeDelegator.post(
                DataChange(eventUuids.toList(), source = DataChangeSource.User)
            )
        }
    }
}
