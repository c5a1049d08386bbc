/*
 * Applies a cloud list of own calendars to the local calendar table. Each incoming calendar is
 * recorded as processed, then inserted, updated in place, or skipped when its local row has
 * unsynced edits. Afterwards existing calendars that were not seen are deleted, except the two
 * default calendars. Device-side fields such as selection, sync status and last sync date are
 * carried over from the existing row.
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

private suspend fun CloudSyncRepositoryImpl.replaceCalendarsFromCloud(
    calendars: List<CalendarCloudUpdate>,
    existingCalendars: Map<CalendarId, CalendarTable>,
    processedCalendarIds: MutableSet<CalendarId>
) {
    calendars.forEach { c ->
        val table = existingCalendars[c.calendarId]
        // Recorded before the dirty check, so a skipped calendar still counts as present and
        // survives the deletion step below.
        processedCalendarIds.add(c.calendarId)
        if (table != null && table.isLocalDirty()) {
            // Local changes are not synced yet, do not override!
            return@forEach
        }
        val newTable = Calendar(
            id = c.calendarId,
            null,
            name = c.name,
            type = c.type,
            color = c.color,
            selected = table?.selected ?: true,
            syncStatus = table?.syncStatus ?: SyncStatus.not_active,
            lastSyncDate = table?.lastSyncDate,
            reSyncDate = c.reSyncDate,
            lastSyncSchemaVersion = table?.lastSyncSchemaVersion ?: SyncSchema.Current.version,
            source = CalendarSource.Zentalin,
            isShared = false,
            ownerId = "1",
            isWritable = true,
            localLastModified = c.localLastModified,
            cloudLastModified = c.cloudLastModified,
            isPublicHoliday = false,
            region = null
        ).toTable(id = table?.id ?: 0L)
        if (table == null) {
            ownCalendarDao.insertAndReplace(newTable)
        } else {
            ownCalendarDao.update(newTable)
        }
    }

    // Delete local calendars not present in cloud anymore
    val toDelete = existingCalendars.values.map { it.calendarId } - processedCalendarIds
    // Example: existing A, B and the default job calendar, cloud sends only A; B is deleted, the
    // default job calendar stays.
    ownCalendarDao.deleteAll(toDelete - setOf(Calendar.defaultJobCalendarId, Calendar.defaultEventCalendarId))
}
