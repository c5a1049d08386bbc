/*
 * Turns domain events into storage rows by finding each event's stored row by uuid and reusing
 * that row's id, template id and calendar id.
 */
package app.zentalin.event.data

import app.zentalin.event.data.db.EventTable
import app.zentalin.event.data.mappers.toData
import app.zentalin.event.domain.models.Event

suspend fun ZentalinEventRepositoryImpl.deleteEventsEventTables(events: List<Event>): List<EventTable> {
    return events.mapNotNull { event ->
        // Events without a stored row are skipped
        eventDao.findEventForUuid(event.uuid, null)?.let { table ->
            event.toData(
                table.id,
                table.templateId,
                table.calendarId
            )
        }
    }
}
