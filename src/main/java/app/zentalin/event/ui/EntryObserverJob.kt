package app.zentalin.event.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import kotlinx.coroutines.flow.collectLatest

/**
 * This class is responsible for observing the event entry and reacting to changes in the entry.
 *
 * @param fragment The fragment that this job is associated with.
 * @param state The lifecycle state in which the observation runs.
 * @param eventFragment The event fragment that this job is associated with.
 *
 * @property eventFragment The event fragment that this job is associated with.
 * @property fragment The fragment that this job is associated with.
 * @property state The lifecycle state in which the observation runs.
 */
class EntryObserverJob(
    private val fragment: Fragment,
    private val state: Lifecycle.State,
    private val eventFragment: EventCardFragment,
) {
    /**
     * Observes the event entry while the fragment is at least in [state].
     */
    suspend fun run() {
        // Collection stops when the fragment drops below state and starts again when it returns to
        // it.
        fragment.repeatOnLifecycle(state) {
            // collectLatest cancels handling of an older emission as soon as a newer one arrives.
            eventFragment.observeEvent().collectLatest {
                // A null entry hides the time keyboard and closes the card.
                if (it == null) {
                    eventFragment.hideTimeKeyboard()
                    eventFragment.closeView()
                } else {
                    // Assigned first so the keyboard and reloadData both read the new entry.
                    eventFragment.event = it
                    eventFragment.timeKeybaord?.updateEvent(eventFragment.event)
                    eventFragment.reloadData()
                }
            }
        }
    }
}
