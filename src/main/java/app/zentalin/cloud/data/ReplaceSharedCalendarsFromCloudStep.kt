/*
 * Replaces all locally stored calendar owners and shared calendars with the lists fetched from the
 * cloud. Both tables are cleared first, so with empty lists they end up empty.
 */
package app.zentalin.cloud.data

import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.calendar.data.db.OwnerUserDao
import app.zentalin.calendar.data.db.SharedCalendarDao
import app.zentalin.sharing.data.db.OwnerUserTable

internal class ReplaceSharedCalendarsFromCloudStep(
    private val repository: CloudSyncRepositoryImpl,
    private val newOwners: List<OwnerUserTable>,
    private val newCalendars: List<CalendarTable>
) {
    suspend operator fun invoke() {
        // Delete all local owners and shared calendars
        repository.ownerUserDao.deleteAll()
        repository.sharedCalendarDao.deleteAll()

        // Insert new data from cloud
        repository.ownerUserDao.insertAll(newOwners)
        repository.sharedCalendarDao.insertAll(newCalendars)
    }
}
