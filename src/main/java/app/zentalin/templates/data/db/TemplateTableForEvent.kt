/*
 * A narrower set of template columns, keyed by templateUuid rather than the row id.
 */
package app.zentalin.templates.data.db

data class TemplateTableForEvent(
    val templateUuid: String,
    val title: String?,
    val abbreviation: String,
    val color: String,
    val allDay: Boolean,
    val sortOrder: Int,
)
