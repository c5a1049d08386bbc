/*
 * Emits the events for one pair of a possibly null event and an event id. A present event is
 * emitted once. Otherwise the repository's observed event is followed, and nulls close the screen.
 */
package app.zentalin.event.ui.detail

import app.zentalin.common.extensions.dropAllWhile
import app.zentalin.event.domain.models.Event

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

private suspend fun EventDetailViewModel.flatMapRootEvent(
    collector: FlowCollector<Event?>,
    it: Pair<Event?, String>,
    sourceEvent: Event
) {
    val (event, eventId) = it
    return collector.emitAll(
        if (event != null) {
            // A known event ends this inner flow after one emission, and no repository observation
            // starts.
            flowOf(event)
        } else {
            flow<Event?> {
                // Observes eventId for the source calendar's owner and sourceDay, applies
                // dropAllWhile on eventIdIsChanging, and then relays through forwardRootEvent.
                forwardRootEvent(
                    repoForEvent.observeEvent(eventId, sourceEvent.calendar.ownerUserId?.value, sourceDay)
                        .dropAllWhile { eventIdIsChanging },
                    this
                )
            }
        }
    )
}
