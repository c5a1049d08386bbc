/*
 * Turns a flow of database template rows into a flow of domain templates. Each list the source
 * emits is mapped to domain objects and reordered by the repository's sort before it is emitted.
 */
package app.zentalin.templates.data

import app.zentalin.templates.data.db.TemplateWithRelations
import app.zentalin.templates.data.mappers.toDomain
import app.zentalin.templates.domain.Template
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveAllTemplatesFlow(
    private val source: Flow<List<TemplateWithRelations>>,
    private val repository: TemplateRepositoryImpl,
) : Flow<List<Template>> {
    override suspend fun collect(collector: FlowCollector<List<Template>>) {
        source.collect { templatesDb ->
            val templates = templatesDb.map { templateDb -> templateDb.toDomain() }
            collector.emit(
                repository.sort(templates),
            )
        }
    }
}
