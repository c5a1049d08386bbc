/*
 * Presents a flow of TemplateWithRelations lists as a flow of Template lists. Each collect
 * subscribes to upstream once, through a collector that converts each list and passes it through
 * the shared repository's sort.
 */
package app.zentalin.templates.data

import app.zentalin.templates.data.db.TemplateWithRelations
import app.zentalin.templates.domain.Template
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class `TemplateRepositoryImpl$observeTemplatesNotDeleted$$inlined$map$1`(
  private val upstream: Flow<List<TemplateWithRelations>>,
  private val repository: TemplateRepositoryImpl,
) : Flow<List<Template>> {
  override suspend fun collect(collector: FlowCollector<List<Template>>) {
    // The type argument is the upstream element type, which the collector casts each value back
    // to.
    upstream.collect(`TemplateRepositoryImpl$observeTemplatesNotDeleted$$inlined$map$1$2`<List<TemplateWithRelations>>(collector, repository))
  }
}
