/*
 * Writes an edited template back over its stored row, keeping the stored template, calendar, break
 * and notification ids, then posts a user-sourced data change naming the template's uuid and its
 * affected events. Rows are updated in place rather than replaced.
 */
package app.zentalin.templates.data

import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.shared.data.mappers.toData
import app.zentalin.templates.data.mappers.toData
import app.zentalin.templates.domain.Template

internal suspend fun TemplateRepositoryImpl.updateTemplateWithRelations(template: Template) {
    // Every id written below comes from this stored copy, looked up by the domain template's uuid.
    val templateWithRelations = templateDao.findTemplateWithBreaksByUuidRequired(template.uuid, ownerUserId = null)

    val templateToSave = template
        .toData(
            id = templateWithRelations.template.id,
            calendarId = templateWithRelations.calendar?.id,
        )

    // Existing break and notification rows are reused by position
    val breaks = template.breaks.mapIndexed { index, it ->
        it.toData(
            id = templateWithRelations.breaks[index].id,
            templateId = templateWithRelations.template.id,
        )
    }

    // As with breaks, the domain list must not be longer than the stored one, because each index
    // reads a stored row; eventId is null since these rows belong to the template.
    val notifications = template.notifications.mapIndexed { index, it ->
        it.toData(
            id = templateWithRelations.notifications[index].id,
            eventId = null,
            templateId = templateWithRelations.template.id,
        )
    }

    templateDao.updateOrIgnoreLocally(listOf(templateToSave))
    eventDao.updateBreaks(breaks)
    eventDao.updateNotifications(notifications)

    // The change is posted only after all three writes have been issued.
    val affectedEvents = getAffectedEvents(templateWithRelations.template.id)
    dataChangeDelegator.post(
        DataChange(
            eventUuids = affectedEvents,
            source = DataChangeSource.User,
            templateUuids = listOf(template.uuid),
        ),
    )
}
