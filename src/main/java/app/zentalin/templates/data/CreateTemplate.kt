/*
 * Inserts a new template into its calendar as a row not yet on the server, placed after the
 * calendar's other templates. Its breaks and notifications are then stored against the new row id,
 * and a user-sourced data change is posted for its uuid.
 */
package app.zentalin.templates.data

import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.utils.CloudId
import app.zentalin.shared.data.mappers.toData
import app.zentalin.templates.data.mappers.toData
import app.zentalin.templates.domain.Template

internal suspend fun TemplateRepositoryImpl.createTemplate(template: Template) {
    val calendarUuid = template.calendar.calendarId
    val calendarId = calendarDao.requireCalendarId(calendarUuid)
    val templateTable = template.toData(0L, calendarId)

    val maxSort = templateDao.findMaxSort(calendarId)
    // Places the template last: a current maximum of 4 gives 5, and a null maximum gives 1.
    templateTable.sortOrder = (maxSort ?: 0) + 1
    templateTable.cloudId = CloudId.notOnServer
    templateTable.cloudInSync = false
    templateTable.cloudLastModified = 0.0

    val templateId = templateDao.insertOrIgnoreLocally(templateTable)

    val breaks = template.breaks.map { it.toData(templateId = templateId) }
    val notifications = template.notifications.map { it.toData(0L, null, templateId) }

    eventDao.insertBreaks(breaks)
    eventDao.insertNotifications(notifications)

    dataChangeDelegator.post(
        DataChange(
            templateUuids = listOf(template.uuid),
            source = DataChangeSource.User,
        )
    )
}
