/*
 * One user rotation stored in the "rotation" table. Rows are soft-deleted through the deleted flag
 * and matched across devices by rotationUuid. The cloud fields come from CloudSyncedTable. The
 * days count is stored apart from the day rows.
 */
package app.zentalin.rotations.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.zentalin.common.data.room.CloudSyncedTable

/**
 * Represents a rotation of a user.
 */
@Entity(tableName = "rotation")
data class RotationTable(
    @PrimaryKey(autoGenerate = true)
    override val id: Long,
    val rotationUuid: String, // used to identify object across devices
    override val cloudId: String?,
    override val cloudInSync: Boolean,
    override var deleted: Boolean,

    override val localLastModified: Double,
    override val cloudLastModified: Double,
    var title: String,
    var days: Int,
    val sortOrder: Int,
) : CloudSyncedTable {
    companion object
}
