/*
 * Builds a flow of per-day event maps from an upstream of entity lists. Nothing runs until collect
 * is called.
 */
package app.zentalin.event.data

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.domain.models.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each upstream emission through [ObserveEventsForSelectedCalendarsMap2Collector].
 */
class ObserveEventsForSelectedCalendarsMap2(
    private val upstream: Flow<Any>,
    private val repository: ZentalinEventRepositoryImpl,
    private val startDate: CalendarDay,
    private val endDate: CalendarDay
) : Flow<Map<Int, List<Event>>> {

    /**
     * Each call starts a separate upstream collection with a fresh collector, so one instance can
     * be collected repeatedly with the same repository and date range.
     */
    override suspend fun collect(
        collector: FlowCollector<Map<Int, List<Event>>>
    ) {
        // Upstream must emit lists of EventEntity because the collector casts every value to that
        // type.
        upstream.collect(
            ObserveEventsForSelectedCalendarsMap2Collector(
                downstream = collector,
                repository = repository,
                startDate = startDate,
                endDate = endDate
            )
        )
    }
}
