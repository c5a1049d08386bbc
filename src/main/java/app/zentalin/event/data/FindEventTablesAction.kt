/*
 * Turns domain events into table rows for their stored entities. Each row keeps the stored id,
 * template id and calendar id, and takes its other fields from the event.
 */
package app.zentalin.event.data

import app.zentalin.event.data.db.EventTable
import app.zentalin.event.data.mappers.toData
import app.zentalin.event.domain.models.Event

internal class FindEventTablesAction(
    private val events: List<Event>,
    private val repository: ZentalinEventRepositoryImpl,
) {
    /**
     * Returns a list of the local entities of the given events.
     */
    suspend operator fun invoke(): List<EventTable> {
        // Runs one lookup per event. Events with no local row are dropped, so the result can be
        // shorter than the input.
        return events.mapNotNull { event ->
            repository.eventDao.findEventForUuid(event.uuid, null)?.let { localEntity ->
                event.toData(
                    id = localEntity.id,
                    templateId = localEntity.templateId,
                    calendarId = localEntity.calendarId,
                )
            }
        }
    }
}
