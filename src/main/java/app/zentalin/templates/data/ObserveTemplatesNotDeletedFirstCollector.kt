/*
 * Turns each emitted list of database rows into domain templates. It orders them with the
 * repository's sort and hands the sorted list to the downstream collector.
 */
package app.zentalin.templates.data

import app.zentalin.templates.data.db.TemplateWithRelations
import app.zentalin.templates.data.mappers.toDomain
import app.zentalin.templates.domain.Template
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveTemplatesNotDeletedFirstCollector(
    private val collector: FlowCollector<List<Template>>,
    private val repository: TemplateRepositoryImpl,
) : FlowCollector<List<TemplateWithRelations>> {
    override suspend fun emit(value: List<TemplateWithRelations>) {
        // An empty list maps to an empty list, which is still sorted and emitted.
        val unsorted = value.map { it.toDomain() }
        val sorted = repository.sort(unsorted)
        // Suspends until the downstream collector has handled the list before the next upstream
        // value is taken.
        collector.emit(sorted)
    }
}
