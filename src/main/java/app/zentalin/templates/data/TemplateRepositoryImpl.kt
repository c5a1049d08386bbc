/*
 * Reads and writes templates through TemplateDao, mapping each row to the domain Template and
 * ordering every list result with sort(). The observe methods return Flows that map and re-sort
 * each emission, while the find and count methods switch to Dispatchers.IO first. Create, update
 * and delete run on IO inside withTransaction; create and delete hand this repository to action
 * objects, which is why the DAOs and dataChangeDelegator are internal rather than private.
 * Sort-order updates write back only the templates whose position actually changed.
 */
package app.zentalin.templates.data

import app.zentalin.calendar.data.db.OwnCalendarDao
import app.zentalin.common.data.WithTransaction
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.data.db.EventDao
import app.zentalin.templates.data.db.TemplateDao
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
    internal val templateDao: TemplateDao,
    internal val calendarDao: OwnCalendarDao,
    internal val eventDao: EventDao,
    private val withTransaction: WithTransaction,
    internal val dataChangeDelegator: DataChangeDelegator,
) : TemplateRepository {

    /**
     * Differs from the no-argument overload only in passing onlyArchived instead of null as the
     * archived argument; both pass deleted = false.
     */
    override fun observeTemplatesNotDeleted(onlyArchived: Boolean): Flow<List<Template>> =
        templateDao.observeTemplates(archived = onlyArchived, deleted = false)
            .map { templates -> sort(templates.map { it.toDomain() }) }

    override fun observeTemplatesNotDeleted(): Flow<List<Template>> =
        templateDao.observeTemplates(archived = null, deleted = false)
            .map { templates -> sort(templates.map { it.toDomain() }) }

    /**
     * Passes null for deleted as well as archived; any deleted templates that come back are placed
     * after the rest by sort(), because false orders before true.
     */
    override fun observeAllTemplates(): Flow<List<Template>> =
        templateDao.observeTemplates(archived = null, deleted = null)
            .map { templates -> sort(templates.map { it.toDomain() }) }

    override fun observeCountTemplatesNotDeleted(): Flow<Int> {
        return templateDao.observeCountTemplates(archived = null, deleted = false)
    }

    override fun observeCountTemplatesNotDeleted(onlyArchived: Boolean): Flow<Int> {
        return templateDao.observeCountTemplates(archived = onlyArchived, deleted = false)
    }

    override fun observeTemplateByUUidNotDeleted(uuid: String): Flow<Template?> {
        return templateDao
            .observeTemplateByUuidNotDeleted(uuid)
            .map { it?.toDomain() }
    }

    /**
     * Raw color strings are returned as the DAO gives them, with no mapping or sorting.
     */
    override suspend fun findTemplateColors(): List<String> =
        withContext(Dispatchers.IO) { templateDao.findTemplateColors() }

    override suspend fun findTemplateByUuid(uuid: String): Template? =
        withContext(Dispatchers.IO) {
            templateDao
                .findFullTemplateByUuid(uuid = uuid, null)
                ?.toDomain()
        }

    override suspend fun findTemplatesByUuids(uuids: List<String>): List<Template> =
        withContext(Dispatchers.IO) {
            sort(
                templateDao
                    .getTemplatesByUuids(uuids = uuids, null)
                    .map { it.toDomain() }
            )
        }

    override suspend fun findTemplatesNotDeleted(): List<Template> =
        withContext(Dispatchers.IO) {
            sort(
                templateDao.findTemplates(archived = null, deleted = false)
                    .map { it.toDomain() }
            )
        }

    override suspend fun findAllTemplates(): List<Template> =
        withContext(Dispatchers.IO) {
            // Like the other list lookups, this result is returned ordered by sort().
            sort(
                templateDao.findTemplates(archived = null, deleted = null)
                    .map { it.toDomain() }
            )
        }

    override suspend fun hasTemplates(): Boolean {
        // Builds on countTemplatesNotDeleted(), so an empty table or a table holding only deleted
        // templates yields false.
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
            withTransaction {
                // The action receives this repository and is invoked inside the withTransaction
                // block, so its DAO calls run within the same transaction block.
                CreateTemplateAction(this@TemplateRepositoryImpl, template)()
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
                // The relation update is called from inside the withTransaction block, like the
                // other writes here.
                updateTemplateWithRelations(template)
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
                // templateToUpdate and transientTemplate are passed on unchanged to
                // updateTemplateFromTransient within the same transaction block.
                updateTemplateFromTransient(templateToUpdate, transientTemplate)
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
                DeleteTemplateAction(this@TemplateRepositoryImpl, template)()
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
            // Each template's new sortOrder is its index in newData. Example: stored A=0, B=1 and
            // newData [B, A] gives B=0 and A=1, both changed and written; a template already at
            // its index maps to null and is dropped. A uuid with no stored row is skipped, but it
            // still takes up an index.
            newData
                .mapIndexedNotNull { index, template ->
                    val currentTemplate =
                        templateDao.findTemplateByUuid(template.uuid, null)
                            ?: return@mapIndexedNotNull null
                    if (currentTemplate.sortOrder != index) {
                        // apply mutates the loaded entity in place and returns it, so the changed
                        // row itself is what gets written.
                        currentTemplate.apply { sortOrder = index }
                    } else {
                        null
                    }
                }
                .let { updatedTemplates ->
                    templateDao.updateOrIgnoreLocally(updatedTemplates)
                }
        }

    internal suspend fun getAffectedEvents(templateId: Long?): List<String> =
        if (templateId != null) {
            eventDao.findEventUuidsAffectedByTemplateChange(
                templateId,
                getTodayMinus7Days(),
            )
        } else {
            emptyList()
        }

    /**
     * Takes today's date, steps back 7 calendar days and converts the result to the date int that
     * eventDao expects as its cutoff.
     */
    private fun getTodayMinus7Days() = CalendarDay.fromDate(Date()).calendarDayByAdding(-7).toDateInt()

    // Not deleted first, then by archived state, localized calendar name, sort order and uuid.
    internal fun sort(templates: List<Template>): List<Template> {
        // The collator comes from the default locale and is fetched on every call, so calendar
        // names follow the current locale's ordering.
        val collator = Collator.getInstance()
        // Example: two active, unarchived templates on calendars with equal names fall back to
        // sortOrder, and when sortOrder is also equal, uuid settles the order, so equal inputs
        // always come out in the same order.
        return templates.sortedWith(
            compareBy<Template> { it.deleted }
                .thenBy { it.archived }
                .thenBy(collator) { it.calendar.name }
                .thenBy { it.sortOrder }
                .thenBy { it.uuid },
        )
    }
}
