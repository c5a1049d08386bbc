/*
 * Converts each database row list that arrives into a list of domain events, in the same order,
 * and passes it on to the wrapped collector.
 */
package app.zentalin.calendar.data

import app.zentalin.calendar.data.db.EventWithTemplateAndBreaks
import app.zentalin.calendar.data.db.toDomain
import app.zentalin.calendar.domain.models.Event
import kotlinx.coroutines.flow.FlowCollector

class DomainEventsCollector(
    private val collector: FlowCollector<List<Event>>
) : FlowCollector<List<EventWithTemplateAndBreaks>> {

    /**
     * One upstream emission produces exactly one downstream emission, so an empty list is
     * forwarded as an empty list.
     */
    override suspend fun emit(value: List<EventWithTemplateAndBreaks>) {
        collector.emit(
            value.map { it.toDomain() }
        )
    }
}
