package app.zentalin.event.data.db

import androidx.room.Embedded
import androidx.room.Relation
import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.sharing.data.db.OwnerUserTable
import app.zentalin.shared.data.db.BreakTable
import app.zentalin.shared.data.db.NotificationTable
import app.zentalin.templates.data.db.TemplateTableForEvent

/**
 * Event with all its relations loaded from the database
 */
data class EventWithRelations(
    @Embedded val event: EventTable,

    @Relation(
        parentColumn = "id",
        entityColumn = "eventId"
    )
    val breaks: List<BreakTable>,

    @Relation(
        parentColumn = "templateId",
        entityColumn = "id"
    )
    val templateForEvent: TemplateTableForEvent?,

    @Relation(
        parentColumn = "calendarId",
        entityColumn = "id"
    )
    val calendar: CalendarTable?,

    @Relation(
        parentColumn = "id",
        entityColumn = "eventId"
    )
    val notifications: List<NotificationTable>,

    @Relation(
        parentColumn = "ownerUserId",
        entityColumn = "id"
    )
    val owner: OwnerUserTable?
)
