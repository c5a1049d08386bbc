/*
 * Applies start and end times picked on the time keyboard to the fragment's current event, with
 * the save path chosen by event type.
 */
package app.zentalin.event.ui

import androidx.lifecycle.lifecycleScope

import app.zentalin.common.ui.keyboard.OnStartEndCallback
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.domain.models.EventType

import kotlinx.coroutines.launch

class StartEndCallback(private val fragment: EventCardFragment) : OnStartEndCallback {
    override fun startEndCallback(start: TimeInterval, end: TimeInterval) {
        if (fragment.event.eventType == EventType.Event) {
            // Plain events go through the fragment's own update, keeping their existing start and
            // end days.
            fragment.updateStartEnd(
                fragment.event,
                start.value,
                end.value,
                fragment.event.startDay,
                fragment.event.endDay
            )
            return
        } else {
            // Other event types go straight to the repository, and only the times change.
            fragment.lifecycleScope.launch {
                fragment.zentalinEventRepository.updateStartEndTimes(
                    fragment.event,
                    start.value,
                    end.value
                )
            }
        }
    }
}
