/*
 * Wraps a flow of database rows so that anyone collecting it receives domain event lists, with the
 * conversion done by a DomainEventsCollector.
 */
package app.zentalin.calendar.data

import app.zentalin.calendar.data.db.EventWithTemplateAndBreaks
import app.zentalin.calendar.domain.models.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DomainEventsFlow(
    private val upstream: Flow<List<EventWithTemplateAndBreaks>>
) : Flow<List<Event>> {

    /**
     * A new adapter is created for every collection, and the upstream is collected anew each time
     * this flow is collected.
     */
    override suspend fun collect(collector: FlowCollector<List<Event>>) {
        upstream.collect(DomainEventsCollector(collector))
    }
}
