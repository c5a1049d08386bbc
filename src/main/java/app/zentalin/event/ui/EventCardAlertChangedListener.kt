package app.zentalin.event.ui

import app.zentalin.common.alert.ui.AlertFragment
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.isExternalEvent
import kotlinx.coroutines.runBlocking

class EventCardAlertChangedListener(private val eventCardFragment: EventCardFragment) : AlertFragment.OnAlertChanged {
    override fun alertChanged(value: TimeInterval?) {
        // Blocks the calling thread until the alert is stored, whereas the other card callbacks
        // launch in the fragment's lifecycleScope.
        runBlocking {
            // External events go to the Android repository, all others to the Zentalin one. A
            // null value is passed on unchanged.
            if (eventCardFragment.event.isExternalEvent()) {
                eventCardFragment.androidEventRepository.updateAlert(eventCardFragment.event, value)
            } else {
                eventCardFragment.zentalinEventRepository.updateAlert(eventCardFragment.event, value)
            }
        }
    }
}
