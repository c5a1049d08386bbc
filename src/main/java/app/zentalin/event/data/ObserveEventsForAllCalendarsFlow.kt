/*
 * Adapts an untyped source flow: each emission is cast to a list of EventData, mapped to domain
 * events and expanded across startDate to endDate. The result is one map from date key to that
 * day's events per upstream emission.
 */
package app.zentalin.event.data

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.domain.models.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveEventsForAllCalendarsFlow(
    val flow: Flow<Any>,
    val impl: ZentalinEventRepositoryImpl,
    val startDate: CalendarDay,
    val endDate: CalendarDay,
) :
    Flow<Map<Int, List<Event>>> {
    override suspend fun collect(collector: FlowCollector<Map<Int, List<Event>>>) {
        flow.collect { eventDataList ->
            val events: List<Event> = impl.toDomain(eventDataList as List<EventData>)

            val mappedList = impl.addMultiDayAndRecurringEvents(
                events = events,
                startDate = startDate,
                endDate = endDate,
            )
            collector.emit(mappedList)
        }
    }
}
