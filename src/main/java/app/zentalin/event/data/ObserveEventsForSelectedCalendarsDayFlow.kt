/*
 * Narrows a per-day event map to one day. Each collect subscribes to upstream and wraps the
 * caller's collector in a day collector that emits that day's entry.
 */
package app.zentalin.event.data

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.domain.models.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Picks the events of the given day from the per-day map
 */
class ObserveEventsForSelectedCalendarsDayFlow(
    private val upstream: Flow<Any>,
    private val day: CalendarDay,
) : Flow<List<Event>> {

    override suspend fun collect(
        collector: FlowCollector<List<Event>>
    ) {
        // Upstream values must be maps keyed by date int.
        upstream.collect(
            ObserveEventsForSelectedCalendarsDayCollector(
                downstream = collector,
                day = day
            )
        )
    }
}
