/*
 * Room entity for the calendar_sync_task table, with a Room-generated primary key id.
 */
package app.zentalin.export.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(
    tableName = "calendar_sync_task"
)
data class CalendarSyncTaskTable(
    @PrimaryKey(true)
    val id: Long,
    val calendarEntryUuid: String,
    var created: Date
)
