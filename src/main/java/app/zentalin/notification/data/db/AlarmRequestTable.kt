/*
 * Room entity for one row of alarm_request, keyed by the string id; title, body and
 * recurrenceInstanceDateInt are the only columns that may be null.
 */
package app.zentalin.notification.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "alarm_request")
data class AlarmRequestTable(
    @PrimaryKey @ColumnInfo(name = "id") val id: String,
    @ColumnInfo(name = "type") val type: String,
    @ColumnInfo(name = "triggerTime") val triggerTime: Long,
    @ColumnInfo(name = "notificationUuid") val notificationUuid: String,
    @ColumnInfo(name = "title") val title: String?,
    @ColumnInfo(name = "body") val body: String?,
    @ColumnInfo(name = "eventUuid") val eventUuid: String,
    @ColumnInfo(name = "recurrenceInstanceDateInt") val recurrenceInstanceDateInt: Int?,
)
