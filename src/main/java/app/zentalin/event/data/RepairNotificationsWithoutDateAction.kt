/*
 * Finds notification rows that belong to an event but have no date, recalculates them from that
 * event's dates and times, and writes them back. Events are loaded by id through the repository's
 * eventDao, and each event's rows are then handled as one group. Only events with no owner user
 * are repaired.
 */
package app.zentalin.event.data

import app.zentalin.common.data.chunkedQuery
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.Log
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.shared.data.db.NotificationTable
import app.zentalin.shared.data.mappers.toData
import app.zentalin.shared.data.mappers.toDomain

internal class RepairNotificationsWithoutDateAction(
    private val repository: ZentalinEventRepositoryImpl,
) {

    suspend operator fun invoke() {
        val eventsWithNotificationsButNotDate = repository.eventDao.findNotificationsWithEventButNoDate()
        Log.d("Fixing ${eventsWithNotificationsButNotDate.size} broken notifications without a date")

        // Rows with a null eventId add no id to load.
        val eventIds = eventsWithNotificationsButNotDate.mapNotNull { it.eventId }
        // Only events without an owner user are repaired
        val events = chunkedQuery(eventIds) { repository.eventDao.findEventsByIds(it) }.filter { it.ownerUserId == null }.associateBy { it.id }

        // Grouping by event lets all of one event's notifications be recalculated and replaced in
        // a single write.
        for ((eventId, notificationData) in eventsWithNotificationsButNotDate.groupBy { it.eventId }) {
            eventId ?: continue
            // Owned events were filtered out above, so they have no entry here and are skipped.
            val event = events[eventId] ?: continue
            if (event.ownerUserId != null) {
                continue
            }

            val uuidsWithEventIds = notificationData.associate { it.notificationUuid to it.eventId }
            val notifications = notificationData.map(NotificationTable::toDomain)
            val calculatedNotifications = notifications.calculateNotifications(
                CalendarDay(event.date),
                event.startTime,
                CalendarDay(event.endDate),
                event.endTime,
                event.allDay,
            )

            val mappedNotifications = calculatedNotifications.map { calculatedNotification ->
                val notificationEventId = uuidsWithEventIds[calculatedNotification.uuid]!!
                calculatedNotification.toData(
                    notificationEventId,
                    eventId,
                    null,
                )
            }

            repository.eventDao.internalReplaceNotificationsForEvent(
                eventId,
                mappedNotifications
            )
        }
    }
}
