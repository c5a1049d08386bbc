/*
 * Turns a flow of nullable TemplateWithRelations into a flow of nullable Template by handing each
 * upstream value to ObserveTemplateByUuidNotDeletedCollector, which wraps the downstream
 * collector.
 */
package app.zentalin.templates.data

import app.zentalin.templates.domain.Template
import app.zentalin.templates.data.db.TemplateWithRelations
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class `TemplateRepositoryImpl$observeTemplateByUUidNotDeleted$$inlined$map$1`(private val upstream: Flow<TemplateWithRelations?>) : Flow<Template?> {
  override suspend fun collect(collector: FlowCollector<Template?>) {
    // Each call to collect subscribes to upstream again, so two collectors get two separate
    // upstream collections.
    upstream.collect(ObserveTemplateByUuidNotDeletedCollector(collector))
  }
}
