/*
 * Exposes a flow of calendar rows as a flow of domain calendars: each collect subscribes upstream
 * with a fresh NotDeletedCalendarsCollector, which maps and sorts every emitted list.
 */
package app.zentalin.calendar.data.db

import app.zentalin.calendar.domain.models.Calendar
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NotDeletedCalendarsFlow(
    private val flow: Flow<List<CalendarTable>>,
    private val impl: CalendarRepositoryImpl
) : Flow<List<Calendar>> {
    override suspend fun collect(collector: FlowCollector<List<Calendar>>) {
        flow.collect(NotDeletedCalendarsCollector(collector, impl))
    }
}
