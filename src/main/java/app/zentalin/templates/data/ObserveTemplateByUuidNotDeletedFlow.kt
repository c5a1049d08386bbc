/*
 * Exposes a stream of nullable database rows as a Flow<Template?>. Each collect call starts its
 * own upstream collection, which an ObserveTemplateByUuidNotDeletedCollector relays to the
 * caller's collector.
 */
package app.zentalin.templates.data

import app.zentalin.templates.data.db.TemplateWithRelations
import app.zentalin.templates.domain.Template
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveTemplateByUuidNotDeletedFlow(
    private val flow: Flow<TemplateWithRelations?>,
) : Flow<Template?> {
    override suspend fun collect(collector: FlowCollector<Template?>) {
        // Suspends until the upstream flow completes, so cancelling the caller stops upstream
        // collection too.
        flow.collect(ObserveTemplateByUuidNotDeletedCollector(collector))
    }
}
