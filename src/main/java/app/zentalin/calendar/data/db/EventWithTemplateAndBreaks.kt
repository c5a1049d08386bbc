package app.zentalin.calendar.data.db

/**
 * Event together with its template and breaks.
 */
data class EventWithTemplateAndBreaks(
    val event: EventTable,
    val breaks: List<BreakTable>,
    val simpleTemplate: SimpleTemplate?,
)
