package app.zentalin.templates.data

import app.zentalin.calendar.data.db.OwnCalendarDao
import app.zentalin.common.data.WithTransaction
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.data.db.EventDao
import app.zentalin.templates.data.db.TemplateDao
import app.zentalin.templates.data.mappers.toDbo
import app.zentalin.templates.data.mappers.toDomain
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.TemplateRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.text.Collator
import java.util.Date

class TemplateRepositoryImpl(
    private val templateDao: TemplateDao,
    private val calendarDao: OwnCalendarDao,
    private val eventDao: EventDao,
    private val withTransaction: WithTransaction,
    private val dataChangeDelegator: DataChangeDelegator,
) : TemplateRepository {

    override fun observeTemplatesNotDeleted(onlyArchived: Boolean): Flow<List<Template>> =
        templateDao.observeTemplates(onlyArchived = onlyArchived, includeDeleted = false)
            .map { templates -> templates.map { it.toDomain() }.sort() }

    override fun observeTemplatesNotDeleted(): Flow<List<Template>> =
        templateDao.observeTemplates(onlyArchived = null, includeDeleted = false)
            .map { templates -> templates.map { it.toDomain() }.sort() }

    override fun observeAllTemplates(): Flow<List<Template>> =
        templateDao.observeTemplates(onlyArchived = null, includeDeleted = null)
            .map { templates -> templates.map { it.toDomain() }.sort() }

    override fun observerCountTemplatesNotDeleted(): Flow<Int> {
        return templateDao.observeCountTemplates(onlyArchived = null, includeDeleted = false)
    }

    override fun observeCountTemplatesNotDeleted(onlyArchived: Boolean): Flow<Int> {
        return templateDao.observeCountTemplates(onlyArchived = onlyArchived, includeDeleted = false)
    }

    override fun observeTemplateByUUidNotDeleted(uuid: String): Flow<Template?> {
        return templateDao
            .observeTemplateByUuidNotDeleted(uuid)
            .map { it?.toDomain() }
    }

    override suspend fun findTemplateColors(): List<String> =
        withContext(Dispatchers.IO) { templateDao.findTemplateColors() }

    override suspend fun findTemplateByUuid(uuid: String): Template? =
        withContext(Dispatchers.IO) {
            templateDao
                .findFullTemplateByUuid(templateUuid = uuid, null)
                ?.toDomain()
        }

    override suspend fun findTemplatesByUuids(uuids: List<String>): List<Template> =
        withContext(Dispatchers.IO) {
            templateDao
                .getTemplatesByUuids(templateUuids = uuids, null)
                .map { it.toDomain() }
                .sort()
        }

    override suspend fun findTemplatesNotDeleted(): List<Template> =
        withContext(Dispatchers.IO) {
            templateDao.findTemplates(archived = null, includeDeleted = false)
                .map { it.toDomain() }
                .sort()
        }

    override suspend fun findAllTemplates(): List<Template> =
        withContext(Dispatchers.IO) {
            // Unlike the other list lookups, this result is returned in DAO order without sort().
            templateDao.findTemplates(archived = null, includeDeleted = null)
                .map { it.toDomain() }
        }

    override suspend fun hasTemplates(): Boolean {
        // Only templates not flagged deleted count here.
        return withContext(Dispatchers.IO) { countTemplatesNotDeleted() > 0 }
    }

    /**
     * Counts all templates which are not flagged "deleted" in the database.
     */
    suspend fun countTemplatesNotDeleted(): Int {
        return withContext(Dispatchers.IO) { templateDao.countTemplatesNotDeleted() }
    }

    override suspend fun createTemplate(template: Template): Unit =
        withContext(Dispatchers.IO) {
            // The insert and the change notification run in one transaction.
            withTransaction {
                templateDao.insertTemplate(template.toDbo())
                dataChangeDelegator.templatesChanged()
            }
        }

    /**
     * Updates the given template.
     *
     * @param template: Template to be updated.
     */
    override suspend fun updateTemplate(template: Template): Unit =
        withContext(Dispatchers.IO) {
            withTransaction {
                // Affected event UUIDs are read before the write, so the lookup still sees the
                // template as stored before this change.
                val affectedEvents = getAffectedEvents(template.id)
                templateDao.updateTemplate(template.toDbo())
                dataChangeDelegator.eventsChanged(affectedEvents)
            }
        }

    /**
     * Updates [templateToUpdate] with the values of [transientTemplate].
     *
     * @param templateToUpdate "Old" template to which the [transientTemplate] should be updated.
     * @param transientTemplate New template which should be used for the updated state.
     */
    override suspend fun updateTemplate(templateToUpdate: Template, transientTemplate: Template): Unit =
        withContext(Dispatchers.IO) {
            withTransaction {
                val affectedEvents = getAffectedEvents(templateToUpdate.id)
                // The old id and uuid are kept so the existing row is overwritten rather than a
                // new identity being written.
                templateDao.updateTemplate(
                    transientTemplate.copy(
                        id = templateToUpdate.id,
                        uuid = templateToUpdate.uuid,
                    ).toDbo(),
                )
                dataChangeDelegator.eventsChanged(affectedEvents)
            }
        }

    /**
     * Deletes the template from the database.
     *
     * @param template Template to be deleted.
     */
    override suspend fun deleteTemplate(template: Template): Unit =
        withContext(Dispatchers.IO) {
            withTransaction {
                // Read before the delete, while events can still be resolved through this
                // template's id.
                val affectedEvents = getAffectedEvents(template.id)
                templateDao.deleteTemplate(template.toDbo())
                dataChangeDelegator.eventsChanged(affectedEvents)
            }
        }

    override suspend fun cascadeItemsWithoutCalendar() {
        return withContext(Dispatchers.IO) {
            templateDao.cascadeItemsWithoutCalendar()
        }
    }

    /**
     * Updates the sort order of all given [newData].
     */
    override suspend fun updateTemplateSortOrder(newData: List<Template>): Unit =
        withContext(
            Dispatchers.IO,
        ) {
            // The list index becomes the new sortOrder, and only templates whose stored order
            // differs are written. For example, [A(0), B(2), C(2)] updates B to 1 and leaves A and
            // C alone. Unknown UUIDs are dropped but still use up an index.
            newData
                .mapIndexedNotNull { index, template ->
                    val currentTemplate =
                        findTemplateByUuid(template.uuid)
                            ?: return@mapIndexedNotNull null
                    if (currentTemplate.sortOrder != index) {
                        currentTemplate.copy(sortOrder = index)
                    } else {
                        null
                    }
                }
                .let { updatedTemplates ->
                    templateDao.updateTemplates(
                        updatedTemplates.map { it.toDbo() },
                    )
                }
        }

    /**
     * A template without an id has not been stored yet, so no events can reference it and none are
     * reported.
     */
    internal suspend fun getAffectedEvents(templateId: Long?): List<String> =
        if (templateId != null) {
            eventDao.findEventUuidsAffectedByTemplateChange(
                templateId,
                getCurrentMonthMinus7Days(),
            )
        } else {
            emptyList()
        }

    /**
     * The date int for seven days before today is the lower bound, so events older than that are
     * not reported as changed.
     */
    private fun getCurrentMonthMinus7Days() = CalendarDay.fromDate(Date()).calendarDayByAdding(-7).toDateInt()

    // Special templates first, then by localized name, archived state and sort order.
    private fun List<Template>.sort(): List<Template> {
        val collator = Collator.getInstance()
        return sortedWith(
            compareBy<Template> { !it.isEmptyTemplate }
                .thenBy { !it.isUnknownTemplate }
                .thenBy(collator) { it.name }
                .thenBy { it.isArchived }
                .thenBy { it.sortOrder },
        )
    }
}
