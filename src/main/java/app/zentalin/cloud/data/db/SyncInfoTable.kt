/*
 * Room entity storing the sync status, an optional last sync date and an indexed user id;
 * CloudSyncDao reads only its first row.
 */
package app.zentalin.cloud.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = SyncInfoTable.TABLE_NAME
)
data class SyncInfoTable(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    var syncStatus: String,
    var lastSyncDate: String? = null,
    @ColumnInfo(index = true) var userId: Long
) {

    companion object {
        /**
         * Concatenated into CloudSyncDao's SQL strings, so the entity and those queries always
         * name the same table.
         */
        const val TABLE_NAME = "sync_info"
    }
}
