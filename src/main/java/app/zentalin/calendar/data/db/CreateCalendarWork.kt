/*
 * Creates one user calendar. Job calendars are refused when the existing non-deleted Job calendars
 * say no more can be created. Otherwise the row is inserted and flagged as locally modified in one
 * transaction. A Create change is posted only after that transaction finishes.
 */
package app.zentalin.calendar.data.db

import app.zentalin.calendar.data.toDomain
import app.zentalin.calendar.data.toTable
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.canCreateMore
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.domain.DataChangeType
import kotlinx.coroutines.CoroutineScope

class CreateCalendarWork(private val calendar: Calendar, private val calendarRepository: CalendarRepositoryImpl) {

	suspend operator fun invoke(coroutineScope: CoroutineScope) {
		// Limit the number of job calendars
		if (calendar.type == CalendarType.Job) {
			val calendars = calendarRepository.ownCalendarDao.getCalendarsForTypeNotDeleted(CalendarType.Job).map { it.toDomain() }
			// Returning here skips the insert and the change notice, and the caller gets no signal
			// that nothing was created.
			if (!calendars.canCreateMore()) return
		}
		
		val table = calendar.toTable(0L)
		calendarRepository.withTransaction {
			// Set as active if the user has an account
			if (calendarRepository.userRepository.hasAccount()) {
				table.syncStatus = SyncStatus.active
			}

			// The id returned by the insert, rather than the table's own id, is what gets flagged
			// as locally modified.
			val id = calendarRepository.ownCalendarDao.insertAndReplace(table)
			calendarRepository.ownCalendarDao.modifiedLocally(listOf(id))
		}
		
		calendarRepository.dataChangeDelegator.post(DataChange(
			sharedCalendarIds = listOf(calendar.calendarId),
			source = DataChangeSource.User,
			type = DataChangeType.Create,
		))
	}
}
