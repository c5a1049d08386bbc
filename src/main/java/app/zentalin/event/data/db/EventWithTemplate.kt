/*
 * Loads an event together with its template and calendar in one Room query result.
 */
package app.zentalin.event.data.db

import androidx.room.Embedded
import androidx.room.Relation
import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.templates.data.db.TemplateTableForEvent

/**
 * Both are matched on the event's templateId and calendarId, and either is null when unset or
 * unmatched.
 */
data class EventWithTemplate(
    @Embedded val event: EventTable,
    @Relation(
        parentColumn = "templateId",
        entityColumn = "id"
    )
    val templateForEvent: TemplateTableForEvent?,
    @Relation(
        parentColumn = "calendarId",
        entityColumn = "id"
    )
    val calendar: CalendarTable?
)
