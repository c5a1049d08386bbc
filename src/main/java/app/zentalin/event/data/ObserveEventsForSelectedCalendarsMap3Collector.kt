/*
 * Maps each emitted entity list to domain events grouped per day within the start and end dates.
 * Each result goes to the downstream collector.
 */
package app.zentalin.event.data

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.domain.models.Event
import kotlinx.coroutines.flow.FlowCollector

/**
 * Converts each emitted entity list to domain events grouped per day.
 */
class ObserveEventsForSelectedCalendarsMap3Collector<T>(
    private val downstream: FlowCollector<Map<Int, List<Event>>>,
    private val repository: ZentalinEventRepositoryImpl,
    private val startDate: CalendarDay,
    private val endDate: CalendarDay
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val entities = value as List<app.zentalin.event.data.model.EventEntity>

        // The repository converts entities before expanding them, because the expansion step takes
        // domain events over the inclusive-looking date pair given here.
        val domainEvents = repository.addMultiDayAndRecurringEvents(
            repository.toDomain(entities),
            startDate,
            endDate
        )

        // Emission suspends the upstream until downstream returns.
        downstream.emit(domainEvents)
    }
}
