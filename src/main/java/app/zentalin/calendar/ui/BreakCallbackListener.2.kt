package app.zentalin.calendar.ui

import androidx.lifecycle.lifecycleScope
import app.zentalin.common.ui.keyboard.OnBreakCallback
import app.zentalin.common.utils.TimeInterval
import kotlinx.coroutines.launch

class BreakCallbackListener(private val fragment: EventCardFragment, private val beakUUID: String) : OnBreakCallback {

    override fun breakCallback(start: TimeInterval, duration: TimeInterval, workTime: Boolean) {
        // Runs in the fragment's lifecycle scope, so the update is cancelled if the fragment is
        // destroyed before it finishes.
        fragment.lifecycleScope.launch {
            fragment.calendarRepository.updateBreakForEvent(
                fragment.event,
                beakUUID,
                start.value,
                duration.value,
                workTime
            )
        }
    }

}
