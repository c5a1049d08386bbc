/*
 * Queries the DAO for recurring alert events, passing today as a date integer, and converts each
 * row to a domain Event.
 */
package app.zentalin.calendar.data

import app.zentalin.calendar.data.db.toDomain
import app.zentalin.calendar.domain.models.Event
import app.zentalin.common.domain.model.CalendarDay

/** Returns recurring alert events as domain models. */
internal suspend fun CalendarRepositoryImpl.loadRecurringAlertEvents(today: CalendarDay): List<Event> {
    return calendarDao.findRecurringAlertEvents(today.toDateInt()).map { it.toDomain() }
}
