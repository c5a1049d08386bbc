/*
 * Merges the cloud's list of own calendars into the local calendar table. Each cloud calendar
 * either inserts a new row or updates the matching local row, keyed by calendar id, unless that
 * row has unsynced local edits. Afterwards, local calendars the cloud no longer lists are deleted,
 * except the two default calendars. The caller supplies the processed-id set, so it can read the
 * ids afterwards and add ids of its own beforehand.
 */
package app.zentalin.cloud.data

import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.calendar.data.toTable
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarCloudUpdate
import app.zentalin.calendar.domain.models.CalendarSource
import app.zentalin.cloud.data.rest.SyncSchema
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.data.room.isLocalDirty

internal class ReplaceCalendarsFromCloudStep(
    private val calendars: List<CalendarCloudUpdate>,
    private val existingCalendars: Map<CalendarId, CalendarTable>,
    private val processedCalendarIds: MutableSet<CalendarId>,
    private val repository: CloudSyncRepositoryImpl
) {
    suspend operator fun invoke() {
        for (cloudCalendar in calendars) {
            val original = existingCalendars[cloudCalendar.calendarId]
            // The id is recorded before the dirty check. That way a locally modified calendar is
            // skipped here but is not deleted by the cleanup at the end.
            processedCalendarIds.add(cloudCalendar.calendarId)

            if (original != null && original.isLocalDirty) {
                // Local changes not yet synced take precedence over the cloud version
                continue
            }

            val calendarId = cloudCalendar.calendarId
            val name = cloudCalendar.name
            val type = cloudCalendar.type
            val color = cloudCalendar.color
            // Device-local settings (selection, sync status, last sync date, schema version) are
            // kept from the existing row. For a new calendar they default to selected, not_active
            // and the current schema version.
            val selected = original?.selected ?: true
            val syncStatus = original?.syncStatus ?: SyncStatus.not_active
            val lastSyncDate = original?.lastSyncDate
            val reSyncDate = cloudCalendar.reSyncDate
            val lastSyncSchemaVersion = original?.lastSyncSchemaVersion ?: SyncSchema.Current.version
            val cloudLastModified = cloudCalendar.cloudLastModified
            val localLastModified = cloudCalendar.localLastModified

            // Passing the existing row id makes the update target that row. A new calendar gets id
            // 0L.
            val calendarTable = Calendar(
                calendarId,
                null,
                name,
                type,
                color,
                selected,
                syncStatus,
                lastSyncDate,
                reSyncDate,
                lastSyncSchemaVersion,
                CalendarSource.Zentalin,
                false,
                "1",
                true,
                localLastModified,
                cloudLastModified,
                false,
            ).toTable(original?.id ?: 0L)

            // A missing local row means insert. A present, clean row means update in place.
            if (original == null) {
                repository.ownCalendarDao.insertAndReplace(calendarTable)
            } else {
                repository.ownCalendarDao.update(calendarTable)
            }
        }
        // Remove local calendars no longer present in the cloud, keeping the default ones
        val calendarToDeleteFromLocalDb = existingCalendars.values
            .map { it.calendarId }
            .minus(processedCalendarIds)
            .minus(setOf(Calendar.DefaultJobCalendarId, Calendar.DefaultEventCalendarId))
        // Example: local rows A, B and the default job calendar, and the cloud sends only A. Then
        // processed is {A}, so only B is deleted. Any ids already in the set are also kept.
        repository.ownCalendarDao.deleteAll(calendarToDeleteFromLocalDb)
    }
}
