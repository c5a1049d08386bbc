package app.zentalin.calendar.data

import app.zentalin.calendar.data.db.EventTable
import app.zentalin.calendar.data.db.toData
import app.zentalin.templates.domain.Template

/**
 * Persists a shift event and the breaks copied from its template.
 */
internal suspend fun CalendarRepositoryImpl.internalCreateShiftWithTemplate(
    newEvent: EventTable,
    template: Template
) {
    // The insert must come first: its returned id is stamped onto every break copied from the
    // template.
    val eventId = calendarDao.insertEvent(newEvent)
    calendarDao.insertBreaks(copyBreaksForEvent(template).map { it.toData(eventId = eventId) })
}
