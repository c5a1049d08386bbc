/*
 * Keeps the card in sync with the fragment's event flow, restarting collection whenever the
 * lifecycle re-enters the given state.
 */
package app.zentalin.calendar.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest

internal class EntryObserverLauncher(
        private val fragment: EventCardFragment, private val state: Lifecycle.State
) {
    suspend fun run() {
        fragment.repeatOnLifecycle(state) {
            // collectLatest cancels an unfinished handle call when a newer event arrives.
            fragment.observeEvent().collectLatest { event ->
                EventEntryHandler(fragment).handle(event)
            }
        }
    }
}
