/*
 * Maps the event-facing template row to TemplateForEvent. All six columns are copied field for
 * field.
 */
package app.zentalin.event.data.db

import app.zentalin.templates.domain.TemplateForEvent

fun TemplateTableForEvent.toDomain(): TemplateForEvent {
    return TemplateForEvent(
        uuid = templateUuid,
        title = title,
        abbreviation = abbreviation,
        color = color,
        allDay = allDay,
        sortOrder = sortOrder
    )
}
