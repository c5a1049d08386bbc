package app.zentalin.cloud.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import app.zentalin.user.data.db.UserTable
import app.zentalin.user.data.db.UserWithSyncInfoAndDevice
import kotlinx.coroutines.flow.Flow

/**
 * Dao for cloud sync operations.
 */
@Dao
interface CloudSyncDao {
    /**
     * Wipe the complete database.
     */
    @Transaction
    suspend fun wipeDatabase() {
        // All nine deletes share one transaction, so if any of them fails the whole wipe rolls
        // back and no table is left half cleared.
        deleteAllEvents()
        deleteAllTemplates()
        deleteAllRotations()
        deleteAllRotationDays()
        deleteAllReports()
        deleteAllBreaks()
        // Sync info, user and device rows are cleared too, so afterwards getSyncInfo returns null
        // and userExists reports false.
        deleteAllSyncInfos()
        deleteAllUsers()
        deleteAllDevices()
    }

    /**
     * Delete all Events for cloud sync.
     */
    @Query("DELETE FROM " + EventTable.TABLE_NAME)
    suspend fun deleteAllEvents()

    /**
     * Delete all Shift Templates for cloud sync.
     */
    @Query("DELETE FROM " + TemplateTable.TABLE_NAME)
    suspend fun deleteAllTemplates()

    /**
     * Delete all Rotations for cloud sync.
     */
    @Query("DELETE FROM " + RotationTable.TABLE_NAME)
    suspend fun deleteAllRotations()

    /**
     * Delete all rotation days.
     */
    @Query("DELETE FROM " + RotationDayTable.TABLE_NAME)
    suspend fun deleteAllRotationDays()

    /**
     * Delete all Reports for cloud sync.
     */
    @Query("DELETE FROM " + ReportTable.TABLE_NAME)
    suspend fun deleteAllReports()

    /**
     * Delete all breaks for cloud sync.
     */
    @Query("DELETE FROM " + BreakTable.TABLE_NAME)
    suspend fun deleteAllBreaks()

    /**
     * Delete all sync infos.
     */
    @Query("DELETE FROM " + SyncInfoTable.TABLE_NAME)
    suspend fun deleteAllSyncInfos()

    /**
     * Delete all users.
     */
    @Query("DELETE FROM " + UserTable.TABLE_NAME)
    suspend fun deleteAllUsers()

    /**
     * Delete all devices.
     */
    @Query("DELETE FROM " + DeviceTable.TABLE_NAME)
    suspend fun deleteAllDevices()

    /**
     * Get the sync info entity and join device and user table.
     */
    @Query("SELECT * FROM " + SyncInfoTable.TABLE_NAME + " LIMIT 0,1")
    suspend fun getSyncInfo(): UserWithSyncInfoAndDevice?

    /**
     * Observe sync info.
     */
    @Query("SELECT * FROM " + SyncInfoTable.TABLE_NAME + " LIMIT 0,1")
    fun observeSyncInfo(): Flow<UserWithSyncInfoAndDevice>

    /**
     * Check if the user has been logged in before.
     */
    @Query("SELECT COUNT(*) FROM " + UserTable.TABLE_NAME + " LIMIT 0,1")
    suspend fun userExists(): Boolean

    /**
     * Insert user entity.
     */
    @Insert
    suspend fun insertUser(userTable: UserTable): Long

    /**
     * Insert device entity.
     */
    @Insert
    suspend fun insertDevice(deviceTable: DeviceTable)

    /**
     * Insert sync info entity.
     */
    @Insert
    suspend fun insertSyncInfo(syncInfoTable: SyncInfoTable)

    /**
     * Update the sync info, user and device.
     */
    @Transaction
    suspend fun updateSyncInfo(
        syncInfoTable: SyncInfoTable,
        userTable: UserTable,
        deviceTable: DeviceTable
    ) {
        // Room's @Update matches rows by primary key. An entity whose id is not stored changes
        // nothing and raises no error, so all three rows must already exist. The three updates
        // commit or roll back together.
        updateUser(userTable)
        updateDevice(deviceTable)
        // This resolves to the single-argument @Update overload below, not to this method, so it
        // does not recurse.
        updateSyncInfo(syncInfoTable)
    }

    /**
     * Update sync info entity.
     */
    @Update
    suspend fun updateSyncInfo(syncInfoTable: SyncInfoTable)

    /**
     * Edit user entity.
     *
     * @param userTable: the user entity to be updated
     */
    @Update
    suspend fun updateUser(userTable: UserTable)

    /**
     * Edit device entity.
     *
     * @param deviceTable: the device entity to be updated
     */
    @Update
    suspend fun updateDevice(deviceTable: DeviceTable)

    /**
     * Update the sync status.
     *
     * @param syncStatus: the sync status.
     */
    @Query("UPDATE " + SyncInfoTable.TABLE_NAME + " SET syncStatus = :syncStatus")
    suspend fun updateSyncStatus(syncStatus: String)

    /**
     * Update the last synced date.
     *
     * @param lastSynced the lastSyncDate to be stored.
     */
    @Query("UPDATE " + SyncInfoTable.TABLE_NAME + " SET lastSyncDate = :lastSynced")
    suspend fun updateLastSynced(lastSynced: String)

    /**
     * Find device.
     */
    @Query("SELECT * FROM " + DeviceTable.TABLE_NAME + " LIMIT 0,1")
    suspend fun findDevice(): DeviceTable?

    /**
     * Find device id.
     */
    @Query("SELECT deviceId FROM " + DeviceTable.TABLE_NAME + " LIMIT 0,1")
    suspend fun findDeviceId(): String?

    /**
     * Remove cloud sync from all entities.
     */
    @Transaction
    suspend fun removeCloudSync() {
        // These run in one transaction, so either all four tables lose their cloud ids or none do.
        // Rotation days, breaks and the sync info, user and device rows are left as they are.
        removeCloudSyncFromEvents()
        removeCloudSyncFromTemplates()
        removeCloudSyncFromRotations()
        removeCloudSyncFromReports()
    }

    /**
     * Remove cloud sync from event entities.
     */
    @Query("UPDATE " + EventTable.TABLE_NAME + " SET cloudId = NULL")
    suspend fun removeCloudSyncFromEvents()

    /**
     * Remove cloud sync from template entities.
     */
    @Query("UPDATE " + TemplateTable.TABLE_NAME + " SET cloudId = NULL")
    suspend fun removeCloudSyncFromTemplates()

    /**
     * Remove cloud sync from rotation entities.
     */
    @Query("UPDATE " + RotationTable.TABLE_NAME + " SET cloudId = NULL")
    suspend fun removeCloudSyncFromRotations()

    /**
     * Remove cloud sync from report entities.
     */
    @Query("UPDATE " + ReportTable.TABLE_NAME + " SET cloudId = NULL")
    suspend fun removeCloudSyncFromReports()

    /**
     * Check if local data exists.
     */
    @Transaction
    suspend fun hasLocalData(): Boolean =
        countTemplates() > 0 || countReports() > 0 || countEvents() > 0

    /**
     * Count events.
     */
    @Query("SELECT COUNT(*) FROM " + EventTable.TABLE_NAME)
    suspend fun countEvents(): Int

    /**
     * Count templates.
     */
    @Query("SELECT COUNT(*) FROM " + TemplateTable.TABLE_NAME)
    suspend fun countTemplates(): Int

    /**
     * Count reports.
     */
    @Query("SELECT COUNT(*) FROM " + ReportTable.TABLE_NAME)
    suspend fun countReports(): Int
}
