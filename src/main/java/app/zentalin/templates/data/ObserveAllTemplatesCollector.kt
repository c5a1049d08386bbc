/*
 * Adapts a stream of database template rows with relations into domain templates. Each emitted
 * list is mapped, ordered by the repository's sort, and passed on to the downstream collector.
 */
package app.zentalin.templates.data

import app.zentalin.templates.data.db.TemplateWithRelations
import app.zentalin.templates.data.mappers.toDomain
import app.zentalin.templates.domain.Template
import kotlinx.coroutines.flow.FlowCollector

class ObserveAllTemplatesCollector(
    private val downstream: FlowCollector<List<Template>>,
    private val repository: TemplateRepositoryImpl,
) : FlowCollector<List<TemplateWithRelations>> {
    override suspend fun emit(value: List<TemplateWithRelations>) {
        val templates = value.map { it.toDomain() }
        val sorted = repository.sort(templates)
        downstream.emit(sorted)
    }
}
