/*
 * Replaces all shared-calendar data: owner and shared calendar tables are emptied first, then
 * refilled from the given lists, owners before calendars.
 */
package app.zentalin.cloud.data

import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.sharing.data.db.OwnerUserTable

private suspend fun CloudSyncRepositoryImpl.replaceSharedCalendarsFromCloud(
    newOwners: List<OwnerUserTable>,
    newCalendars: List<CalendarTable>,
) {
    ownerUserDao.deleteAll()
    sharedCalendarDao.deleteAll()
    ownerUserDao.insertAll(newOwners)
    sharedCalendarDao.insertAll(newCalendars)
}
