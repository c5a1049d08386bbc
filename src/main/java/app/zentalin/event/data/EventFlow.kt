/*
 * Wraps a flow of nullable database rows and maps each emission to a domain event as it is
 * collected.
 */
package app.zentalin.event.data

import app.zentalin.event.data.db.EventWithRelations
import app.zentalin.event.data.mappers.toDomain
import app.zentalin.event.domain.models.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class EventFlow(
    private val upstream: Flow<EventWithRelations?>,
) : Flow<Event?> {
    override suspend fun collect(collector: FlowCollector<Event?>) {
        upstream.collect {
            // A null row is forwarded as null rather than skipped.
            collector.emit(it?.toDomain())
        }
    }
}
