/*
 * Stores the given job and event calendars, one insert each, in that order.
 */
package app.zentalin.calendar.data.db

suspend fun CalendarRepositoryImpl.insertDefaultCalendars(jobCalendar: CalendarTable, eventCalendar: CalendarTable){
    ownCalendarDao.insertAndReplace(jobCalendar)
    ownCalendarDao.insertAndReplace(eventCalendar)

}
