/*
 * Overwrites a stored template with the contents of a transient copy while keeping the stored
 * template's uuid, row id, cloud id and cloud timestamp. Breaks and notifications are not matched
 * by position: the sets for the template id are replaced wholesale. Break and notification rows
 * that are no longer used are then deleted. A user-sourced data change naming the stored
 * template's uuid and its affected events is posted last.
 */
package app.zentalin.templates.data

import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.shared.data.mappers.toData
import app.zentalin.templates.data.mappers.toData
import app.zentalin.templates.domain.Template

internal suspend fun TemplateRepositoryImpl.updateTemplateFromTransient(
    templateToUpdate: Template,
    transientTemplate: Template,
) {
    val currentRelations = templateDao.findTemplateWithBreaksByUuidRequired(templateToUpdate.uuid, ownerUserId = null)

    val transientAsData = transientTemplate
        .toData(
            id = currentRelations.template.id,
            calendarId = calendarDao.requireCalendarId(templateToUpdate.calendar.calendarId),
        )

    // Keep the identity and cloud state of the template being replaced
    transientAsData.templateUuid = templateToUpdate.uuid
    transientAsData.id = currentRelations.template.id
    transientAsData.cloudId = templateToUpdate.cloudId
    transientAsData.cloudLastModified = templateToUpdate.cloudLastModified

    // New rows replace the old ones, so the break ids are left at their default
    val breaks = transientTemplate.breaks.map {
        it.toData(templateId = currentRelations.template.id)
    }

    val notifications = transientTemplate.notifications.map {
        // Notification ids are set to 0 explicitly, alongside the breaks whose ids stay at their
        // default.
        it.toData(id = 0L, eventId = null, templateId = currentRelations.template.id)
    }

    templateDao.updateOrIgnoreLocally(transientAsData)
    templateDao.replaceBreaksForTemplate(currentRelations.template.id, breaks)
    templateDao.replaceNotificationsForTemplate(currentRelations.template.id, notifications)

    // These run after both replacements, so the rows those replacements detached count as unused.
    eventDao.deleteUnusedBreaks()
    eventDao.deleteUnusedNotifications()

    val affectedEvents = getAffectedEvents(currentRelations.template.id)
    dataChangeDelegator.post(
        DataChange(
            eventUuids = affectedEvents,
            source = DataChangeSource.User,
            templateUuids = listOf(templateToUpdate.uuid),
        ),
    )
}
