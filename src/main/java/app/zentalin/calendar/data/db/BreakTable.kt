/*
 * Room entity holding one break as a start time and duration, linked to an owning template or
 * event through nullable ids.
 */
package app.zentalin.calendar.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity
data class BreakTable(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val breakUuid: String = UUID.randomUUID().toString(),
    var startTime: Double = 0.0,
    var duration: Double = 0.0,
    var isWorkTime: Boolean = false,
    val templateId: Long? = null,
    var eventId: Long? = null
) {
    companion object
}
