package app.zentalin.templates.data

import app.zentalin.templates.data.db.TemplateWithRelations
import app.zentalin.templates.data.mappers.toDomain
import app.zentalin.templates.domain.Template
import kotlinx.coroutines.flow.FlowCollector

class `TemplateRepositoryImpl$observeTemplatesNotDeleted$$inlined$map$2$2`<T>(
  private val downstream: FlowCollector<List<Template>>,
  private val repository: TemplateRepositoryImpl,
) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    val it = value as List<TemplateWithRelations>
    val list = it.map { it.toDomain() }
    // Sorting happens after conversion, so repository.sort works only on Template values.
    val templates = repository.sort(list)
    downstream.emit(templates)
  }
}
