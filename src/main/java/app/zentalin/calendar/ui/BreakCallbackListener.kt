/*
 * Saves a break's start, duration and work-time flag, chosen through a keyboard callback, to the
 * break breakUUID of the fragment's current event.
 */
package app.zentalin.calendar.ui

import androidx.lifecycle.lifecycleScope
import app.zentalin.common.ui.keyboard.OnBreakCallback
import app.zentalin.common.utils.TimeInterval
import kotlinx.coroutines.launch

class BreakCallbackListener(
    private val eventCardFragment: EventCardFragment,
    private val breakUUID: String
) : OnBreakCallback {
    override fun breakCallback(start: TimeInterval, duration: TimeInterval, workTime: Boolean) {
        // Launched in lifecycleScope, so the callback returns at once and the save stops if that
        // lifecycle is destroyed.
        eventCardFragment.lifecycleScope.launch {
            eventCardFragment.calendarRepository.updateBreakForEvent(
                event = eventCardFragment.event,
                breakUUID = breakUUID,
                breakStart = start.value,
                breakTime = duration.value,
                workBreak = workTime
            )
        }
    }
}
