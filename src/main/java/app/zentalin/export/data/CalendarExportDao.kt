package app.zentalin.export.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.zentalin.common.data.objectNotFoundError

/**
 * Data access object for the calendar export mappings and associated database queries.
 * This allows accessing and updating the database via readable methods.
 */
@Dao
interface CalendarExportDao {
    @Query("SELECT * FROM calendar_sync_mapping")
    suspend fun findMappings(): List<CalendarSyncMappingTable>

    /**
     * calendarEntryUuid is not the primary key; if several rows share it, only one is returned.
     */
    @Query("SELECT * FROM calendar_sync_mapping WHERE calendarEntryUuid = :uuid LIMIT 1")
    suspend fun findSyncMappingByUuid(uuid: String): CalendarSyncMappingTable?

    /**
     * Find an [CalendarSyncMappingTable] with the specified [uuid] or throw an exception if not found.
     */
    suspend fun findSyncMappingByUuidRequired(uuid: String): CalendarSyncMappingTable {
        return findSyncMappingByUuid(uuid) ?: objectNotFoundError("calendar_sync_mapping", uuid)
    }

    /**
     * Returns the new row id, or -1 when a row with the same id already exists and the insert is
     * skipped.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertMapping(mapping: CalendarSyncMappingTable)

    @Update
    suspend fun updateMapping(mapping: CalendarSyncMappingTable)

    /**
     * Matches the row by primary key id only.
     */
    @Delete
    suspend fun deleteSyncMapping(mapping: CalendarSyncMappingTable)

    /**
     * An empty set deletes nothing.
     */
    @Query("DELETE FROM calendar_sync_mapping WHERE calendarEntryUuid IN (:uuids)")
    suspend fun deleteSyncMappingsForEventUUIDs(uuids: Set<String>)

    @Query("SELECT * FROM calendar_sync_task WHERE calendarEntryUuid = :uuid LIMIT 1")
    suspend fun findSyncTaskByUuid(uuid: String): CalendarSyncTaskTable?

    /**
     * Find an [CalendarSyncTaskTable] with the specified [uuid] or throw an exception if not found.
     */
    suspend fun findSyncTaskByUuidRequired(uuid: String): CalendarSyncTaskTable {
        return findSyncTaskByUuid(uuid) ?: objectNotFoundError("calendar_sync_task", uuid)
    }

    /**
     * Null when no task is pending.
     */
    @Query("SELECT * FROM calendar_sync_task LIMIT 1")
    suspend fun findNextSyncTask(): CalendarSyncTaskTable?

    @Query("SELECT * FROM calendar_sync_task ORDER BY created ASC")
    suspend fun findPendingSyncTasks(): List<CalendarSyncTaskTable>

    /**
     * A task with an existing id is deleted and reinserted, so its created date is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrReplaceSyncTasks(tasks: List<CalendarSyncTaskTable>)

    @Delete
    suspend fun deleteCalenderSyncTask(task: CalendarSyncTaskTable)
}
