/*
 * Adds a break to a stored event. It finds the event's row id by UUID, builds and inserts the
 * break row, and returns that row.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event
import app.zentalin.shared.data.db.BreakTable
import app.zentalin.shared.data.mappers.toData
import app.zentalin.shared.domain.models.Break

internal class NewBreakAction(
    private val repository: ZentalinEventRepositoryImpl,
    private val event: Event,
    private val br: Break,
) {

    suspend operator fun invoke(): BreakTable {
        // The break row stores this row id, not the UUID, as its eventId.
        val eventId = repository.eventDao.findIdByUuidRequired(event.uuid, null)
        val table = br.toData(eventId = eventId)
        repository.eventDao.insertBreaks(listOf(table))
        return table
    }
}
