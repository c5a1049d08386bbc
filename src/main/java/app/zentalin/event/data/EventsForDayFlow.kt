package app.zentalin.event.data

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.domain.models.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A Flow wrapper that filters events from a date range Flow to a single day.
 *
 * This class wraps the range Flow and emits only the events for a specific day.
 *
 * @param flow The underlying Flow of events grouped by date
 * @param day The specific day to filter events for
 */
class EventsForDayFlow(
    private val flow: Flow<Map<Int, List<Event>>>,
    private val day: CalendarDay
) : Flow<List<Event>> {

    override suspend fun collect(collector: FlowCollector<List<Event>>) {
        flow.collect { eventsMap ->
            // Extract only events for the target day
            val eventsForDay = eventsMap[day.toDateInt()] ?: emptyList()
            // This emits once per upstream map, even when this day's list has not changed.
            collector.emit(eventsForDay)
        }
    }
}
