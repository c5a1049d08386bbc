package app.zentalin.event.ui

import androidx.lifecycle.lifecycleScope
import app.zentalin.common.ui.keyboard.OnStartEndCallback
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.domain.models.EventType
import kotlinx.coroutines.launch

class EventCardStartEndCallback(private val eventCardFragment: EventCardFragment) : OnStartEndCallback {
    override fun startEndCallback(start: TimeInterval, end: TimeInterval) {
        // Plain events keep their current start and end days and go through updateStartEnd. Other
        // types only change times in the Zentalin repository.
        if (eventCardFragment.event.eventType == EventType.Event) {
            eventCardFragment.updateStartEnd(eventCardFragment.event, start.value, end.value, eventCardFragment.event.startDay, eventCardFragment.event.endDay)
        } else {
            // Runs in lifecycleScope, so a pending update is dropped if the fragment is destroyed.
            eventCardFragment.lifecycleScope.launch {
                eventCardFragment.zentalinEventRepository.updateStartEndTimes(eventCardFragment.event, start.value, end.value)
            }
        }
    }
}
