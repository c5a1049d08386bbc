/*
 * Declares Room access to the device table as suspend calls: an insert that replaces on conflict,
 * an update by primary key, and reads of one row or its deviceId that return null when the table
 * is empty.
 */
package app.zentalin.cloud.domain

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.zentalin.cloud.data.db.DeviceTable

@Dao
interface DeviceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDevice(deviceTable: DeviceTable)

    @Update
    suspend fun updateDevice(deviceTable: DeviceTable)

    @Query("SELECT * FROM device LIMIT 1")
    suspend fun findDevice() : DeviceTable?

    @Query("SELECT deviceId FROM device LIMIT 1")
    suspend fun findDeviceId() : String?
}
