package app.zentalin.templates.data.db

import androidx.room.Embedded
import androidx.room.Relation
import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.shared.data.db.BreakTable
import app.zentalin.shared.data.db.NotificationTable

// A template together with its breaks, notifications and calendar
data class TemplateWithRelations(
    @Embedded
    val template: TemplateTable,

    @Relation(
        parentColumn = "templateUuid", // TemplateTable templateUuid
        entityColumn = "templateId", // ShiftTemplateBreak table
    )
    val breaks: List<BreakTable>,

    @Relation(
        parentColumn = "templateUuid", // TemplateTable templateUuid
        entityColumn = "templateId", // NotificationTable templateId
    )
    val notifications: List<NotificationTable>,

    @Relation(
        parentColumn = "calendarId",
        entityColumn = "id",
    )
    val calendar: CalendarTable?,
)
