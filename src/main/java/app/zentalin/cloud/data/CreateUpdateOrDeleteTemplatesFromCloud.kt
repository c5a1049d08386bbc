/*
 * Applies cloud templates to the local database, matching them to stored rows by uuid. A template
 * with no match is inserted with id 0, and its breaks are linked to the id the insert returns; a
 * match keeps its local id. Every written row is marked cloudInSync. Deleted templates lose their
 * breaks, others have theirs replaced, and unused breaks are then purged.
 */
package app.zentalin.cloud.data

import app.zentalin.calendar.data.db.toData as toBreakData
import app.zentalin.templates.data.db.toData
import app.zentalin.templates.data.db.TemplateTable
import app.zentalin.templates.domain.Template

internal suspend fun SyncRepositoryImpl.createUpdateOrDeleteTemplatesFromCloud(
    templates: List<Template>,
    existingTemplates: Map<String, TemplateTable>
) {
    for (template in templates) {
        val existing = existingTemplates[template.uuid]
        if (existing == null) {
            val table = template.toData(id = 0L).also {
                it.cloudInSync = true
            }
            // Breaks are mapped only after the insert, since they need its returned id.
            val newId = templateDao.internalInsertTemplate(table)
            val breaks = template.breaks.map { it.toBreakData(newId) }
            calendarDao.internalInsertBreaks(breaks)
        } else {
            val id = existing.id
            val table = template.toData(id = id).also { it.cloudInSync = true }
            val breaks = template.breaks.map { it.toBreakData(id) }
            if (template.deleted) {
                templateDao.internalDeleteBreaksForTemplate(id)
            }
            templateDao.internalUpdateTemplate(table)
            if (!template.deleted) {
                templateDao.internalReplaceBreaksForTemplate(id, breaks)
            }
            calendarDao.deleteUnusedBreaks()
        }
    }
}
