/*
 * Converts each emitted entity list to domain events, passes them through the repository's resort
 * step and emits a flat list downstream rather than a per-day map.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event
import kotlinx.coroutines.flow.FlowCollector

class ObserveShiftsBetweenMap1Collector<T>(
    private val downstream: FlowCollector<List<Event>>,
    private val repository: ZentalinEventRepositoryImpl
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val entities = value as List<app.zentalin.event.data.model.EventEntity>

        val domainEvents = repository.resort(repository.toDomain(entities))

        downstream.emit(domainEvents)
    }
}
