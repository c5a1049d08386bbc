package app.zentalin.event.data

import app.zentalin.event.data.db.EventWithRelations
import app.zentalin.event.data.mappers.toDomain
import app.zentalin.event.domain.models.Event
import kotlinx.coroutines.flow.FlowCollector

class MappingCollector(
    private val collector: FlowCollector<Event?>,
) : FlowCollector<EventWithRelations?> {
    override suspend fun emit(value: EventWithRelations?) {
        collector.emit(value?.toDomain())
    }
}
