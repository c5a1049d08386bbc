/*
 * Wraps a flow of calendar table rows so that collectors receive domain calendars, with each
 * emitted list converted and then sorted by the repository.
 */
package app.zentalin.calendar.data.db

import app.zentalin.calendar.domain.models.Calendar
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveCalendarsForTypeNotDeletedFlow(
    private val source: Flow<List<CalendarTable>>,
    private val repository: CalendarRepositoryImpl,
) : Flow<List<Calendar>> {
    override suspend fun collect(collector: FlowCollector<List<Calendar>>) {
        // Each collect call collects source again through a fresh adapting collector, and nothing
        // is shared between collectors.
        source.collect(
            ObserveCalendarsForTypeNotDeletedCollector(
                collector = collector,
                repository = repository,
            )
        )
    }
}
