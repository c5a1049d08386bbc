/*
 * Writes the given job and event calendar rows in that order, replacing any existing rows, and
 * posts no data change.
 */
package app.zentalin.calendar.data.db

class CreateDefaultCalendarsBlock(
	private val calendarRepository: CalendarRepositoryImpl,
	private val jobCalendar: CalendarTable,
	private val eventCalendar: CalendarTable,
) {
	suspend operator fun invoke() {
		calendarRepository.ownCalendarDao.insertAndReplace(jobCalendar)
		calendarRepository.ownCalendarDao.insertAndReplace(eventCalendar)
	}
}
