/*
 * Pairs an event row with its calendar for Room query results.
 */
package app.zentalin.event.data.db

import androidx.room.Embedded
import androidx.room.Relation
import app.zentalin.calendar.data.db.CalendarTable

/**
 * calendar is null when no calendar id matches calendarId.
 */
data class EventWithCalendar(
    @Embedded val event: EventTable,
    @Relation(
        parentColumn = "calendarId",
        entityColumn = "id"
    )
    val calendar: CalendarTable?
)
