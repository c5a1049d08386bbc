/*
 * Adapts a collector of domain templates so it can receive nullable database rows, mapping each
 * row to a Template and passing null through when no row is emitted.
 */
package app.zentalin.templates.data

import app.zentalin.templates.data.db.TemplateWithRelations
import app.zentalin.templates.data.mappers.toDomain
import app.zentalin.templates.domain.Template
import kotlinx.coroutines.flow.FlowCollector

public class ObserveTemplateByUuidNotDeletedCollector(private val collector: FlowCollector<Template?>) :
    FlowCollector<TemplateWithRelations?> {
    override suspend fun emit(value: TemplateWithRelations?) {
        val template = value?.toDomain()
        collector.emit(template)
    }
}
