/*
 * Applies start and end times from a keyboard to the fragment's current event, leaving its start
 * and end days as they are.
 */
package app.zentalin.calendar.ui

import androidx.lifecycle.lifecycleScope
import app.zentalin.calendar.domain.models.EventType
import app.zentalin.common.ui.keyboard.OnStartEndCallback
import app.zentalin.common.utils.TimeInterval
import kotlinx.coroutines.launch

class SecondStartEndCallback(private val eventCardFragment: EventCardFragment) :
    OnStartEndCallback {
    override fun startEndCallback(start: TimeInterval, end: TimeInterval) {
        // Only EventType.event goes through updateStartEnd with the event's own days; every other
        // type is written as a shift via updateStartEndTimes.
        if (eventCardFragment.event.eventType == EventType.event) {
            eventCardFragment.updateStartEnd(
                event = eventCardFragment.event,
                start = start.value,
                end = end.value,
                startDay = eventCardFragment.event.startDay,
                endDay = eventCardFragment.event.endDay
            )
        } else {
            // Runs in lifecycleScope, so the write may finish after this callback has returned.
            eventCardFragment.lifecycleScope.launch {
                eventCardFragment.calendarRepository.updateStartEndTimes(
                    shift = eventCardFragment.event,
                    start = start.value,
                    end = end.value
                )
            }
        }
    }
}
