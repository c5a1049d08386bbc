/*
 * Sets one start and end time on a batch of events, clears their all-day flag and marks them as
 * modified locally. It then rebuilds each event's stored notifications for the new times.
 */
package app.zentalin.event.data

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.data.db.EventWithNotifications
import app.zentalin.event.data.mappers.toDomain
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.shared.data.mappers.toData

internal suspend fun ZentalinEventRepositoryImpl.applyTimesToEventsBlock(
    ids: List<Long>,
    startTime: Double,
    endTime: Double,
    events: List<EventWithNotifications>,
) {
    eventDao.internalUpdateStartEndForEvents(ids, startTime, endTime)
    eventDao.internalUpdateAllDayForEvents(ids, false)
    eventDao.modifiedLocally(ids)

    // Each event keeps its own dates, and false matches the all-day flag cleared above.
    events.forEach { ew ->
        val domainNotifications = ew.toDomain().notifications.calculateNotifications(
            CalendarDay(ew.event.date),
            startTime,
            CalendarDay(ew.event.endDate),
            endTime,
            false,
        )
        val dbItems = domainNotifications.map { it.toData(0L, ew.event.id, null) }
        eventDao.replaceNotificationsForEvent(ew.event.id, dbItems)
    }
}
