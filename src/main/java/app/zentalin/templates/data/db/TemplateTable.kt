/*
 * Defines the Room entity stored in the shiftTemplate table, one row per shift template,
 * optionally linked to a calendar row through calendarId. The sync bookkeeping fields implement
 * CloudSyncedTable. An optional location is embedded as extra columns whose names start with
 * location_.
 */
package app.zentalin.templates.data.db

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.common.data.room.CloudSyncedTable
import app.zentalin.common.domain.SuperId
import app.zentalin.shared.data.db.LocationTable
import java.util.Date

/**
 * Deleting a calendar row sets calendarId to null in its templates instead of deleting them, and
 * calendarId is indexed.
 */
@Entity(
    tableName = "shiftTemplate",
    foreignKeys = [
        ForeignKey(
            entity = CalendarTable::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("calendarId"),
            onDelete = ForeignKey.SET_NULL,
            onUpdate = ForeignKey.NO_ACTION,
        ),
    ],
    indices = [Index(value = ["calendarId"])],
)
/**
 * Each new instance gets a fresh base62 templateUuid unless one is passed, so instances made with
 * copy() keep the same uuid.
 */
data class TemplateTable(
    @PrimaryKey(autoGenerate = true)
    override var id: Long = -1,
    var templateUuid: String = SuperId.uuidBase62(),
    override var cloudId: String? = null,
    override var cloudInSync: Boolean = false, // true if local data = cloud data
    override var deleted: Boolean = false,
    override val localLastModified: Double = 0.0,
    override var cloudLastModified: Double = 0.0,
    @Embedded(prefix = "location_")
    val location: LocationTable? = null,
    val abbreviation: String,
    val color: String,
    val archived: Boolean = false,
    val title: String,
    val startTime: Double = 0.0,
    val endTime: Double = 0.0,
    var sortOrder: Int = 0,
    val created: Date = Date(),
    val allDay: Boolean = false,
    override val ownerUserId: OwnerUserId? = null,

    @ColumnInfo(index = true)
    val calendarId: Long? = 0L,
) : CloudSyncedTable
