/*
 * Forwards each non-null event from a source flow to a collector, and sends a CloseScreen
 * navigation event for each null instead.
 */
package app.zentalin.event.ui.detail

import app.zentalin.event.domain.models.Event

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun EventDetailViewModel.forwardRootEvent(
    t: Flow<Event?>,
    collector: FlowCollector<Event?>
) = t.collect {
    // trySend does not suspend, so collection keeps going, and a send that fails is not retried.
    if (it == null) {
        // No event available: close the screen
        navEventChannel.trySend(EventDetailNavigationEvent.CloseScreen)
    } else {
        collector.emit(it)
    }
}
