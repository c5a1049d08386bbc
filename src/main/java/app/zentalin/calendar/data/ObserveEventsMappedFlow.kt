package app.zentalin.calendar.data

import app.zentalin.calendar.domain.models.Event
import app.zentalin.common.domain.model.CalendarDay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow adapter for observing and mapping daily events from grouped events map.
 */
internal class ObserveEventsMappedFlow(
    private val upstream: Flow<Map<Int, List<Event>>>,
    private val day: CalendarDay
) : Flow<List<Event>> {
    override suspend fun collect(collector: FlowCollector<List<Event>>) {
        // The day is fixed when the flow is built, and every grouped map emitted upstream is
        // narrowed to that one day.
        upstream.collect(ObserveEventsMappedCollector(collector, day))
    }
}
