/*
 * Projection of a template row that holds only the six columns an event uses. It has no @Entity
 * annotation, so Room fills it from query results, and title is its only nullable field.
 */
package app.zentalin.event.data.db

import androidx.room.ColumnInfo

data class TemplateTableForEvent(
    @ColumnInfo(name = "template_uuid")
    val templateUuid: String,
    @ColumnInfo(name = "title")
    val title: String?,
    @ColumnInfo(name = "abbreviation")
    val abbreviation: String,
    @ColumnInfo(name = "color")
    val color: String,
    @ColumnInfo(name = "all_day")
    val allDay: Boolean,
    @ColumnInfo(name = "sort_order")
    val sortOrder: Int
)
