/*
 * Marks a template as deleted rather than removing its row, saves that locally, removes its breaks
 * and notifications by row id, then posts a user-sourced data change for its uuid.
 */
package app.zentalin.templates.data

import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.templates.domain.Template

internal suspend fun TemplateRepositoryImpl.deleteTemplate(template: Template) {
    val templateTable = templateDao.findTemplateByUuidRequired(template.uuid, null)
    templateTable.deleted = true
    templateDao.updateOrIgnoreLocally(templateTable)

    templateDao.deleteBreaksForTemplates(listOf(templateTable.id))
    templateDao.deleteNotificationsForTemplates(listOf(templateTable.id))

    dataChangeDelegator.post(
        DataChange(
            templateUuids = listOf(template.uuid),
            source = DataChangeSource.User,
        )
    )
}
