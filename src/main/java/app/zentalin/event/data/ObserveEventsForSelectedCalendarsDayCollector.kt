package app.zentalin.event.data

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.domain.models.Event
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the events of [day], or an empty list when the day has none.
 */
class ObserveEventsForSelectedCalendarsDayCollector<T>(
    private val downstream: FlowCollector<List<Event>>,
    private val day: CalendarDay
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Only Map is checked at runtime, so key or value type mismatches surface later.
        val eventsMap = value as Map<Int, List<Event>>
        // A missing day yields an empty list, so downstream never receives null.
        val result = eventsMap.get(day.toDateInt()) ?: emptyList()
        downstream.emit(result)
    }
}
