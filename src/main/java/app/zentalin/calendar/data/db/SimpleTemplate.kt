package app.zentalin.calendar.data.db

/** Lightweight template projection */
data class SimpleTemplate(
    val templateUuid: String,
    val title: String?,
    val abbreviation: String,
    val color: String,
    val allDay: Boolean,
    val sortOrder: Int,
)
