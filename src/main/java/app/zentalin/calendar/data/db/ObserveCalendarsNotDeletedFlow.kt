/*
 * Adapts a flow of calendar rows into a flow of domain calendars, mapping each emitted list and
 * then ordering it with the repository's sort.
 */
package app.zentalin.calendar.data.db

import app.zentalin.calendar.domain.models.Calendar
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveCalendarsNotDeletedFlow(
    private val source: Flow<List<CalendarTable>>,
    private val repository: CalendarRepositoryImpl,
) : Flow<List<Calendar>> {
    override suspend fun collect(collector: FlowCollector<List<Calendar>>) {
        // Nothing runs until a collector subscribes, and each subscriber collects source
        // separately.
        source.collect(
            ObserveCalendarsNotDeletedCollector(
                collector = collector,
                repository = repository,
            )
        )
    }
}
