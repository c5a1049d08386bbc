package app.zentalin.templates.data

import app.zentalin.templates.data.db.TemplateWithRelations
import app.zentalin.templates.data.mappers.toDomain
import app.zentalin.templates.domain.Template
import kotlinx.coroutines.flow.FlowCollector

class `TemplateRepositoryImpl$observeTemplatesNotDeleted$$inlined$map$1$2`<T>(
  private val downstream: FlowCollector<List<Template>>,
  private val repository: TemplateRepositoryImpl,
) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    // The cast is unchecked because of erasure. It holds only because the owning flow fixes T to
    // this list type.
    val it = value as List<TemplateWithRelations>
    val list = it.map { it.toDomain() }
    val templates = repository.sort(list)
    // An empty upstream list is still sorted and emitted as an empty list rather than skipped.
    downstream.emit(templates)
  }
}
