/*
 * Wraps a flow of row lists so collectors receive sorted domain templates. Each collect creates a
 * new ObserveTemplatesNotDeletedSecondCollector for that caller, with no state shared between
 * collections.
 */
package app.zentalin.templates.data

import app.zentalin.templates.data.db.TemplateWithRelations
import app.zentalin.templates.domain.Template
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveTemplatesNotDeletedSecondFlow(
    private val flow: Flow<List<TemplateWithRelations>>,
    private val repository: TemplateRepositoryImpl,
) : Flow<List<Template>> {
    override suspend fun collect(collector: FlowCollector<List<Template>>) {
        // Collection runs until the upstream flow completes or the caller is cancelled.
        flow.collect(ObserveTemplatesNotDeletedSecondCollector(collector, repository))
    }
}
