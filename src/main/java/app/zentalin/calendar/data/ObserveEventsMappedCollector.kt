/*
 * Narrows each emitted map of events keyed by date integer to the one day's list before passing it
 * downstream.
 */
package app.zentalin.calendar.data

import app.zentalin.calendar.domain.models.Event
import app.zentalin.common.domain.model.CalendarDay
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector adapter mapping daily grouped events to one day's list.
 */
internal class ObserveEventsMappedCollector(
    private val collector: FlowCollector<List<Event>>,
    private val day: CalendarDay
) : FlowCollector<Map<Int, List<Event>>> {
    override suspend fun emit(value: Map<Int, List<Event>>) {
        // A day missing from the map emits an empty list instead of skipping the update.
        collector.emit(value[day.toDateInt()] ?: emptyList())
    }
}
