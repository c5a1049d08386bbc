/*
 * Passes a looked-up template row downstream as a domain template, emitting null when no row is
 * present instead of skipping the emission.
 */
package app.zentalin.templates.data

import app.zentalin.templates.data.db.TemplateWithRelations
import app.zentalin.templates.data.mappers.toDomain
import app.zentalin.templates.domain.Template
import kotlinx.coroutines.flow.FlowCollector

class ObserveTemplateByUuidCollector(
    private val downstream: FlowCollector<Template?>,
) : FlowCollector<TemplateWithRelations?> {
    override suspend fun emit(value: TemplateWithRelations?) {
        downstream.emit(value?.toDomain())
    }
}
