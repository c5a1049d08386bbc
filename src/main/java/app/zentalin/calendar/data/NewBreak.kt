/*
 * Looks up the event's row id by its uuid, then inserts and returns a new break with the given
 * start and an endTime of 0.0.
 */
package app.zentalin.calendar.data

import app.zentalin.calendar.data.db.BreakTable
import app.zentalin.calendar.domain.models.Event

internal suspend fun newBreak(
    impl: CalendarRepositoryImpl,
    event: Event,
    start: Double
): BreakTable {
    val id = impl.calendarDao.findIdByUuid(event.uuid)
    val newBreak = BreakTable(
        startTime = start,
        endTime = 0.0,
        eventId = id
    )
    impl.calendarDao.insertBreaks(listOf(newBreak))
    return newBreak
}
