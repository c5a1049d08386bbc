/*
 * Converts domain events to table rows, one row per event. Each row gets the stored row id found
 * by its uuid and a null cloudId.
 */
package app.zentalin.calendar.data

import app.zentalin.calendar.data.db.EventTable
import app.zentalin.calendar.data.db.toData
import app.zentalin.calendar.domain.models.Event

internal suspend fun toEventTables(events: List<Event>, impl: CalendarRepositoryImpl): List<EventTable> {
    return events.map { event ->
        event.toData(
            eventId = impl.calendarDao.findIdByUuidRequired(event.uuid),
            cloudId = null,
        )
    }
}
