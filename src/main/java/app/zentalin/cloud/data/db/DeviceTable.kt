/*
 * Room entity for one device row; an id of 0 lets Room assign the key on insert, and each new
 * instance gets a fresh random UUID as deviceId.
 */
package app.zentalin.cloud.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = DeviceTable.TABLE_NAME)
data class DeviceTable(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    val deviceId: String = UUID.randomUUID().toString(),
    val pushToken: String? = null,
    val locale: String,
    val appVersion: String,
    val sharedCalendarSelection: List<String>,
    val loginType: String,
    val profession: String?,
) {
    companion object {
        const val TABLE_NAME = "device"
    }
}
