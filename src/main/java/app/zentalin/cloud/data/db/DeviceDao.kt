/*
 * Room access to the device table; reads take one row through LIMIT 1, either once or as a Flow
 * that emits again when the table changes.
 */
package app.zentalin.cloud.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface DeviceDao {

    /**
     * REPLACE deletes any row that clashes on a unique key and inserts this one instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDevice(deviceTable: DeviceTable)

    @Update
    suspend fun updateDevice(deviceTable: DeviceTable)

    @Query("delete from device")
    suspend fun deleteAllDevices()

    /**
     * Emits null while the table is empty.
     */
    @Query("SELECT * FROM device LIMIT 1")
    fun observeDevice(): Flow<DeviceTable?>

    @Query("SELECT * FROM device LIMIT 1")
    suspend fun findDevice(): DeviceTable?

    @Query("SELECT deviceId FROM device LIMIT 1")
    suspend fun findDeviceId(): String?

}
