package app.zentalin.calendar.data.db

import app.zentalin.templates.data.db.TemplateTable

/**
 * Template together with its breaks.
 */
data class TemplateWithBreaks(
    val template: TemplateTable,
    val breaks: List<BreakTable>,
)
