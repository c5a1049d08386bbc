/*
 * Sits between a flow of event lists and a collector of per-day maps, passing each list through
 * the repository together with a fixed start and end date.
 */
package app.zentalin.calendar.data

import app.zentalin.calendar.domain.models.Event
import app.zentalin.common.domain.model.CalendarDay
import kotlinx.coroutines.flow.FlowCollector

class MultiDayEventsCollector(
    private val collector: FlowCollector<Map<CalendarDay, List<Event>>>,
    private val repository: CalendarRepositoryImpl,
    private val startDate: CalendarDay,
    private val endDate: CalendarDay,
) : FlowCollector<List<Event>> {

    /**
     * Suspends until the repository returns its map, so each upstream list produces one map
     * downstream, in order.
     */
    override suspend fun emit(value: List<Event>) {
        collector.emit(
            repository.addMultiDayAndRecurringEvents(
                value,
                startDate,
                endDate
            )
        )
    }
}
