package app.zentalin.event.data

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.data.db.EventTable
import app.zentalin.event.domain.models.Event
import kotlinx.coroutines.flow.FlowCollector

/**
 * Custom FlowCollector that processes database query results before passing them downstream.
 *
 * This collector wraps a FlowCollector, maps the raw database list to domain events, adds
 * multi-day and recurring event instances within the date range and emits the resulting
 * map grouped by date to the downstream collector.
 *
 * Example usage:
 * ```
 * val upstream = RangeEventsCollector(downstreamCollector, repository, startDate, endDate)
 * databaseFlow.collect(upstream)
 * ```
 *
 * @param T The type of values being collected
 * @param collector The downstream FlowCollector to emit results to
 * @param repository Repository instance for mapping events and generating event instances
 * @param startDate The start of the date range
 * @param endDate The end of the date range
 */
class RangeEventsCollector<T : Any>(
    private val collector: FlowCollector<Map<Int, List<Event>>>,
    private val repository: ZentalinEventRepositoryImpl,
    private val startDate: CalendarDay,
    private val endDate: CalendarDay,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The upstream must emit List<EventTable>. A value that is not a list fails here, but
        // wrong element types only fail when they are read.
        @Suppress("UNCHECKED_CAST")
        val entities = value as List<EventTable>
        // Multi-day and recurring events are expanded only within startDate to endDate, so
        // instances outside the range are not in the map.
        val events = repository.addMultiDayAndRecurringEvents(
            events = repository.toDomain(entities),
            startDate = startDate,
            endDate = endDate
        )
        // Each upstream emission produces exactly one grouped map downstream.
        collector.emit(events)
    }
}
