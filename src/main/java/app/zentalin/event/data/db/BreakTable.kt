/*
 * Room entity for one row of event_break. Each row holds a start time, a duration and a work-time
 * flag, and links to its owner through the nullable template_id or event_id.
 */
package app.zentalin.event.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * The index on break_uuid speeds up lookups by UUID. It is not marked unique, so the schema
 * accepts duplicate UUIDs.
 */
@Entity(
    tableName = "event_break",
    indices = [Index(value = ["break_uuid"])]
)
data class BreakTable(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,

    // Callers can pass a UUID; otherwise a random one is generated
    @ColumnInfo(name = "break_uuid", defaultValue = "now")
    val breakUuid: String = UUID.randomUUID().toString(),

    @ColumnInfo(name = "start_time", defaultValue = "0")
    var startTime: Double = 0.0,

    @ColumnInfo(name = "duration", defaultValue = "0")
    var duration: Double = 0.0,

    @ColumnInfo(name = "is_work_time", defaultValue = "0")
    var isWorkTime: Boolean = false,

    @ColumnInfo(name = "template_id", defaultValue = "0")
    val templateId: Long? = null,

    @ColumnInfo(name = "event_id", defaultValue = "0")
    var eventId: Long? = null

) {
    companion object
}
