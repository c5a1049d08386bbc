/*
 * Turns a flow of event lists into a flow of maps keyed by CalendarDay for one fixed date range,
 * bounded by startDate and endDate. Collecting it collects the upstream through a
 * MultiDayEventsCollector. The same repository and dates are used for every collection. Every
 * emitted list is therefore mapped by that repository against the same range.
 */
package app.zentalin.calendar.data

import app.zentalin.calendar.domain.models.Event
import app.zentalin.common.domain.model.CalendarDay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MultiDayEventsFlow(
    private val upstream: Flow<List<Event>>,
    private val repository: CalendarRepositoryImpl,
    private val startDate: CalendarDay,
    private val endDate: CalendarDay,
) : Flow<Map<CalendarDay, List<Event>>> {

    /**
     * Only the downstream collector differs between collections, while the range stays fixed for
     * the lifetime of this object.
     */
    override suspend fun collect(
        collector: FlowCollector<Map<CalendarDay, List<Event>>>
    ) {
        upstream.collect(
            MultiDayEventsCollector(
                collector = collector,
                repository = repository,
                startDate = startDate,
                endDate = endDate
            )
        )
    }
}
