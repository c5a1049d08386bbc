/*
 * Forwards, for one day, that day's entry from each upstream map keyed by date Int.
 */
package app.zentalin.event.data

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.domain.models.Event
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveEventsForSelectedCalendarsCollector<T>(
    val collector: FlowCollector<List<Event>>,
    val day: CalendarDay,
    ) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        collector.emit(
            (value as Map<Int, List<Event>>)[day.toDateInt()] ?: listOf(),
        )
    }
}
