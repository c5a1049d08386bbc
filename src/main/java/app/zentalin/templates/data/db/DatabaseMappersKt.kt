package app.zentalin.templates.data.db

import app.zentalin.common.utils.Constants
import app.zentalin.event.data.db.TemplateWithBreaks
import app.zentalin.event.data.db.toData
import app.zentalin.event.data.db.toDomain
import app.zentalin.templates.domain.Template

/**
 * The row id comes from the caller, not from the Template. A null location stays null.
 */
fun Template.toData(id: Long): TemplateTable {
    return TemplateTable(
        id = id,
        cloudId = cloudId,
        cloudInSync = cloudInSync,
        deleted = deleted,
        templateUuid = uuid,
        sortOrder = sortOrder,
        archived = archived,
        title = title,
        abbreviation = abbreviation,
        color = color,
        startTime = startTime,
        endTime = endTime,
        allDay = allDay,
        alert = alert,
        location = location?.toData(),
        localLastModified = localLastModified,
        cloudLastModified = cloudLastModified,
        ownerUserId = ownerUserId,
    )
}

/**
 * Each stored break is converted in list order. cloudName is always Constants.CLOUD_NAME_TEMPLATE
 * rather than a value read from the row.
 */
fun TemplateWithBreaks.toDomain(): Template {
    return Template(
        uuid = template.templateUuid,
        sortOrder = template.sortOrder,
        archived = template.archived,
        breaks = breaks.map { it.toDomain() },
        location = template.location?.toDomain(),
        abbreviation = template.abbreviation,
        color = template.color,
        title = template.title,
        startTime = template.startTime,
        endTime = template.endTime,
        allDay = template.allDay,
        alert = template.alert,
        cloudId = template.cloudId,
        cloudInSync = template.cloudInSync,
        localLastModified = template.localLastModified,
        cloudLastModified = template.cloudLastModified,
        deleted = template.deleted,
        cloudName = Constants.CLOUD_NAME_TEMPLATE,
        ownerUserId = template.ownerUserId,
    )
}
