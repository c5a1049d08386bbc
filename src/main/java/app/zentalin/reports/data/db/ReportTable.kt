/*
 * Room entity for one report row, holding cloud sync bookkeeping fields alongside the title,
 * ordering, type and list-valued columns. Each new instance gets a fresh base62 uuid by default,
 * and an id of 0 lets Room assign the key on insert.
 */
package app.zentalin.reports.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.zentalin.common.data.room.CloudSyncedTable
import app.zentalin.common.domain.SuperId

@Entity(
    tableName = "report",
    indices = [
    ]
)
data class ReportTable(
    @PrimaryKey(autoGenerate = true) override val id: Long = 0,
    val reportUuid: String = SuperId.uuidBase62(),
    override val cloudId: String? = null,
    override val cloudInSync: Boolean = false,
    override val deleted: Boolean = false,
    override val localLastModified: Double = 0.0,
    override val cloudLastModified: Double = 0.0,
    @ColumnInfo var title: String,
    @ColumnInfo var skipTemplates: List<String> = listOf(),
    @ColumnInfo var jobs: List<String> = listOf(),
    @ColumnInfo var config: String,
    val sortOrder: Int = 0,
    val type: String,
    val autoCreated: Boolean = false
) : CloudSyncedTable {
    companion object
}
