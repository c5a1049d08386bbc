/*
 * Saves a break edited on the keyboard to the fragment's current event through the Zentalin
 * repository, in a coroutine tied to the fragment's lifecycle.
 */
package app.zentalin.event.ui

import androidx.lifecycle.lifecycleScope
import app.zentalin.common.ui.keyboard.OnBreakCallback
import app.zentalin.common.utils.TimeInterval
import kotlinx.coroutines.launch

class EventCardBreakCallback(private val eventCardFragment: EventCardFragment, private val uuid: String) : OnBreakCallback {

    override fun breakCallback(start: TimeInterval, duration: TimeInterval, workTime: Boolean) {
        eventCardFragment.lifecycleScope.launch {
            // The uuid selects which break of the event changes, and each TimeInterval is passed
            // as its raw value.
            eventCardFragment.zentalinEventRepository.updateBreakForEvent(eventCardFragment.event, uuid, start.value, duration.value, workTime)
        }
    }

}
