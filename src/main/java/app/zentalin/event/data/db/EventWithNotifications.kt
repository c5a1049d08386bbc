package app.zentalin.event.data.db

import androidx.room.Embedded
import androidx.room.Relation
import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.shared.data.db.NotificationTable

/**
 * Event row plus only calendar + notifications.
 */
data class EventWithNotifications(
    @Embedded val event: EventTable,
    @Relation(
        parentColumn = "calendarId",
        entityColumn = "id"
    )
    val calendar: CalendarTable?,
    @Relation(
        parentColumn = "id",
        entityColumn = "eventId"
    )
    val notifications: List<NotificationTable>
)
