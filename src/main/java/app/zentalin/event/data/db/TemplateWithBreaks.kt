/*
 * Room relation that loads a template together with every event_break row whose template_id equals
 * that template's id.
 */
package app.zentalin.event.data.db

import androidx.room.Embedded
import androidx.room.Relation
import app.zentalin.templates.data.db.TemplateTable

data class TemplateWithBreaks(
    @Embedded val template: TemplateTable,
    @Relation(
        parentColumn = "id",
        entityColumn = "template_id"
    )
    val breaks: List<BreakTable>
)
