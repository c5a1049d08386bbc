/*
 * Soft-deletes a template: it flags the template row as deleted, removes the template's breaks and
 * notifications by local id, and posts a user data change.
 */
package app.zentalin.templates.data

import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.templates.domain.Template

internal class DeleteTemplateAction(
    private val repository: TemplateRepositoryImpl,
    private val template: Template,
) {
    suspend operator fun invoke() {
        // set deleted and save
        val templateDb = repository.templateDao.findTemplateByUuidRequired(template.uuid, null)
        // The row is kept and only flagged as deleted. Its breaks and notifications below are
        // removed outright.
        templateDb.deleted = true
        repository.templateDao.updateOrIgnoreLocally(templateDb)

        // delete breaks
        repository.templateDao.deleteBreaksForTemplates(listOf(templateDb.id))

        // delete notifications
        repository.templateDao.deleteNotificationsForTemplates(listOf(templateDb.id))

        repository.dataChangeDelegator.post(
            DataChange(templateUuids = listOf(template.uuid), source = DataChangeSource.User),
        )
    }
}
