/*
 * Adds one break to an existing event and returns the row it inserted.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event
import app.zentalin.shared.data.db.BreakTable
import app.zentalin.shared.data.mappers.toData
import app.zentalin.shared.domain.models.Break

internal suspend fun ZentalinEventRepositoryImpl.newBreak(
    event: Event,
    breakItem: Break
): BreakTable {
    // The event's row id is looked up from its UUID before the break row is built.
    val eventId = eventDao.findIdByUuidRequired(event.uuid, null)
    val breakData = breakItem.toData(eventId = eventId)
    eventDao.insertBreaks(listOf(breakData))
    return breakData
}
