/*
 * Defines suspend reads and writes for Template records plus Flow-based observers, extending
 * RepositoryWithCalendarRelation.
 */
package app.zentalin.templates.domain

import app.zentalin.sharing.domain.RepositoryWithCalendarRelation
import kotlinx.coroutines.flow.Flow

interface TemplateRepository : RepositoryWithCalendarRelation {

    /**
     * The find methods are suspend calls that return a single result, while the observe methods
     * return a Flow that a collector subscribes to.
     */
    suspend fun findAllTemplates(): List<Template>
    fun observeAllTemplates(): Flow<List<Template>>
    fun observeCountTemplatesNotDeleted(onlyArchived: Boolean): Flow<Int>
    fun observeCountTemplatesNotDeleted(): Flow<Int>
    suspend fun findTemplateColors(): List<String>
    suspend fun updateTemplateSortOrder(newData: List<Template>)

    fun observeTemplatesNotDeleted(): Flow<List<Template>>
    fun observeTemplatesNotDeleted(onlyArchived: Boolean): Flow<List<Template>>
    suspend fun findTemplatesNotDeleted(): List<Template>

    /**
     * The nullable Template return leaves room for a lookup that matches no record.
     */
    suspend fun findTemplateByUuid(uuid: String): Template?
    suspend fun findTemplatesByUuids(uuids: List<String>): List<Template>
    fun observeTemplateByUUidNotDeleted(uuid: String): Flow<Template?>

    suspend fun createTemplate(template: Template)
    suspend fun updateTemplate(template: Template)
    suspend fun deleteTemplate(template: Template)
    suspend fun hasTemplates(): Boolean
    /**
     * Overload of updateTemplate that takes two Template values instead of one.
     */
    suspend fun updateTemplate(
        templateToUpdate: Template,
        transientTemplate: Template,
    )
}
