/*
 * Adapts a flow of row lists into a flow of sorted domain template lists. Each collect builds a
 * fresh ObserveTemplatesNotDeletedFirstCollector bound to that caller and the repository.
 */
package app.zentalin.templates.data

import app.zentalin.templates.data.db.TemplateWithRelations
import app.zentalin.templates.domain.Template
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveTemplatesNotDeletedFirstFlow(
    private val flow: Flow<List<TemplateWithRelations>>,
    private val repository: TemplateRepositoryImpl,
) : Flow<List<Template>> {
    override suspend fun collect(collector: FlowCollector<List<Template>>) {
        // The upstream flow drives emission, and every list it emits passes through mapping and
        // sorting once.
        flow.collect(ObserveTemplatesNotDeletedFirstCollector(collector, repository))
    }
}
