package app.zentalin.calendar.data.db

import app.zentalin.calendar.data.toDomain
import app.zentalin.calendar.domain.models.Calendar
import kotlinx.coroutines.flow.FlowCollector

// Maps each emitted list of table rows to domain calendars sorted by the repository.
internal class ObserveCalendarsNotDeletedCollector(
    private val collector: FlowCollector<List<Calendar>>,
    private val repository: CalendarRepositoryImpl,
) : FlowCollector<List<CalendarTable>> {
    /**
     * Each source list produces exactly one downstream emission, mapped to domain models and then
     * ordered by repository sort, even when empty.
     */
    override suspend fun emit(value: List<CalendarTable>) {
        value.map(CalendarTable::toDomain).let(repository::sort).also { calendars ->
            collector.emit(calendars)
        }
    }
}
