/*
 * Declares the suspend Room queries on the alarm_request table: bulk insert, read every row,
 * delete one row by id, or clear the table.
 */
package app.zentalin.notification.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AlarmRequestDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(requests: List<AlarmRequestTable>)

    @Query("SELECT * FROM alarm_request")
    suspend fun findAll(): List<AlarmRequestTable>

    @Query("DELETE FROM alarm_request")
    suspend fun deleteAll()

    @Query("DELETE from alarm_request WHERE id = :id")
    suspend fun delete(id: String)
}
