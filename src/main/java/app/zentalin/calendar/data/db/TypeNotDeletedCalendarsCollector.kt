/*
 * Receives lists of calendar rows, converts each row to a domain Calendar, orders the result with
 * the repository's sort, and forwards that sorted list to the downstream collector.
 */
package app.zentalin.calendar.data.db

import app.zentalin.calendar.data.toDomain
import app.zentalin.calendar.domain.models.Calendar
import kotlinx.coroutines.flow.FlowCollector

class TypeNotDeletedCalendarsCollector(
    private val collector: FlowCollector<List<Calendar>>,
    private val impl: CalendarRepositoryImpl
) : FlowCollector<List<CalendarTable>> {
    override suspend fun emit(tables: List<CalendarTable>) {
        val domainList = tables.map(CalendarTable::toDomain)
        collector.emit(impl.sort(domainList))
    }

}
