package app.zentalin.calendar.data

import app.zentalin.calendar.data.db.EventWithTemplateAndBreaks
import app.zentalin.calendar.domain.models.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow adapter for observing and mapping a single event aggregate to domain model.
 */
internal class ObserveEventMappedFlow(
    private val upstream: Flow<EventWithTemplateAndBreaks?>
) : Flow<Event?> {
    override suspend fun collect(collector: FlowCollector<Event?>) {
        // Each collection wraps its own collector, so mapping runs once per upstream emission and
        // no state is shared between collectors.
        upstream.collect(ObserveEventMappedCollector(collector))
    }
}
