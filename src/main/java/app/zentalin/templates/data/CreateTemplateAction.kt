/*
 * Creates a template in the local database from a domain Template. It resolves the local calendar
 * id, inserts the template last in sort order and marked as not yet synced, then inserts its
 * breaks and notifications under the new row id and posts a user data change.
 */
package app.zentalin.templates.data

import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.utils.CloudId
import app.zentalin.shared.data.mappers.toData
import app.zentalin.templates.data.mappers.toData
import app.zentalin.templates.domain.Template

internal class CreateTemplateAction(
    private val repository: TemplateRepositoryImpl,
    private val template: Template,
) {
    suspend operator fun invoke() {
        val localCalendarId = repository.calendarDao.requireCalendarId(template.calendar.calendarId)

        // insert template
        val templateDb = template.toData(0, localCalendarId)
        // set sort order
        val maxSort = repository.templateDao.findMaxSort(localCalendarId) ?: 0
        // New templates go after the highest existing order. When the calendar has no templates,
        // findMaxSort gives null, so the first one gets 1; a max of 4 gives 5.
        templateDb.sortOrder = maxSort + 1
        templateDb.cloudId = CloudId.notOnServer
        templateDb.cloudInSync = false
        templateDb.cloudLastModified = 0.0
        // Breaks and notifications need the id this returns, so they are built only after this
        // insert.
        val newTemplateId = repository.templateDao.insertOrIgnoreLocally(templateDb)

        // insert breaks
        val breaksDb =
            template.breaks.map { templateBreak ->
                templateBreak.toData(templateId = newTemplateId)
            }
        // insert notifications
        val notificationsDb =
            template.notifications.map { notification ->
                notification.toData(0, null, newTemplateId)
            }
        repository.eventDao.insertBreaks(breaksDb)
        repository.eventDao.insertNotifications(notificationsDb)

        repository.dataChangeDelegator.post(
            DataChange(templateUuids = listOf(template.uuid), source = DataChangeSource.User),
        )
    }
}
