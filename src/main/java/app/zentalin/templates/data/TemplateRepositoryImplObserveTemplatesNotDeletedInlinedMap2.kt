/*
 * A second wrapper of the same shape: it adapts TemplateWithRelations lists into Template lists
 * for collection, and it keeps the repository so its collector can sort each converted list.
 */
package app.zentalin.templates.data

import app.zentalin.templates.data.db.TemplateWithRelations
import app.zentalin.templates.domain.Template
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class `TemplateRepositoryImpl$observeTemplatesNotDeleted$$inlined$map$2`(
  private val upstream: Flow<List<TemplateWithRelations>>,
  private val repository: TemplateRepositoryImpl,
) : Flow<List<Template>> {
  override suspend fun collect(collector: FlowCollector<List<Template>>) {
    // Wraps the downstream collector so that each upstream list reaches it only after conversion
    // and sorting.
    upstream.collect(`TemplateRepositoryImpl$observeTemplatesNotDeleted$$inlined$map$2$2`<List<TemplateWithRelations>>(collector, repository))
  }
}
