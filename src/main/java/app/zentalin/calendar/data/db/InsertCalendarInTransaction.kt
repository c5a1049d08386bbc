/*
 * Saves a calendar row, marking it sync-active when the user has an account, then flags the
 * returned id as locally modified.
 */
package app.zentalin.calendar.data.db

import app.zentalin.cloud.domain.models.SyncStatus

internal suspend fun CalendarRepositoryImpl.insertCalendarInTransaction(newCalendar: CalendarTable) {
    if (userRepository.hasAccount()) newCalendar.syncStatus =
        SyncStatus.active
    val newCalId = ownCalendarDao.insertAndReplace(newCalendar)
    ownCalendarDao.modifiedLocally(listOf(newCalId))
}
