/*
 * Relays a break edited on the time keyboard to the fragment's repository, which updates that
 * break on the current event.
 */
package app.zentalin.event.ui

import androidx.lifecycle.lifecycleScope

import app.zentalin.common.ui.keyboard.OnBreakCallback
import app.zentalin.common.utils.TimeInterval

import kotlinx.coroutines.launch

class BreakCallback(private val fragment: EventCardFragment, private val beakUUID: String) : OnBreakCallback {
    override fun breakCallback(start: TimeInterval, duration: TimeInterval, workTime: Boolean) {
        // The update is cancelled with the fragment's lifecycle scope if the fragment is destroyed
        // first.
        fragment.lifecycleScope.launch {
            fragment.zentalinEventRepository.updateBreakForEvent(
                fragment.event,
                beakUUID,
                start.value,
                duration.value,
                workTime
            )
        }
    }
}
