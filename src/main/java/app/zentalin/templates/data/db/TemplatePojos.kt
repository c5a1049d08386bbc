/*
 * Converts a stored event-template row into the domain TemplateForEvent model, copying each field
 * directly.
 */
package app.zentalin.templates.data.db

import app.zentalin.templates.domain.TemplateForEvent

/**
 * Every field keeps its name except templateUuid, which becomes uuid.
 */
fun TemplateTableForEvent.toDomain() = TemplateForEvent(
    uuid = templateUuid,
    title = title,
    abbreviation = abbreviation,
    color = color,
    allDay = allDay,
    sortOrder = sortOrder
)
