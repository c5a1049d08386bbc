/*
 * Adapts a downstream collector so each event aggregate from upstream reaches it as a domain
 * Event; ObserveEventMappedFlow creates one per collect.
 */
package app.zentalin.calendar.data

import app.zentalin.calendar.data.db.EventWithTemplateAndBreaks
import app.zentalin.calendar.data.db.toDomain
import app.zentalin.calendar.domain.models.Event
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector adapter mapping event aggregates to domain models.
 */
internal class ObserveEventMappedCollector(
    private val collector: FlowCollector<Event?>
) : FlowCollector<EventWithTemplateAndBreaks?> {
    override suspend fun emit(value: EventWithTemplateAndBreaks?) {
        // A null aggregate is forwarded as null rather than dropped.
        collector.emit(value?.toDomain())
    }
}
