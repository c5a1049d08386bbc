/*
 * Recomputes and stores the notifications of a set of event rows in one transaction. Each event
 * gets its own list, derived from the shared notification list and its own dates. Every event id
 * is then flagged as modified locally.
 */
package app.zentalin.event.data

import app.zentalin.common.domain.SuperId
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.data.db.EventTable
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.shared.data.mappers.toData
import app.zentalin.shared.domain.models.Notification

/**
 * Updates the notifications for the given events.
 * This will replace all notifications of the event (based on calculation of given notifications per event).
 */
internal suspend fun ZentalinEventRepositoryImpl.applyNotificationsToEvents(
    events: List<EventTable>,
    notifications: List<Notification>,
) {
    withTransaction {
        // Each event's list is computed from its own start and end day, its times and its all-day
        // flag. Each resulting row is tied to the event's id and given a fresh base62 uuid.
        events.forEach { dbEvent ->
            val notificationsForEvent = notifications.calculateNotifications(
                CalendarDay(dbEvent.date),
                dbEvent.startTime,
                CalendarDay(dbEvent.endDate),
                dbEvent.endTime,
                dbEvent.allDay,
            )
                .map { notification ->
                    notification.toData(0L, dbEvent.id, null).copy(
                        notificationUuid = SuperId.uuidBase62(),
                    )
                }
            eventDao.internalReplaceNotificationsForEvent(dbEvent.id, notificationsForEvent)
        }

        eventDao.modifiedLocally(events.map { it.id })
    }
}
