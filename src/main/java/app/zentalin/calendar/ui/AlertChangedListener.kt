/*
 * Passes an alert interval picked in AlertFragment on to updateAlertInBackground for one
 * EventCardFragment.
 */
package app.zentalin.calendar.ui

import app.zentalin.common.alert.ui.AlertFragment
import app.zentalin.common.utils.TimeInterval
import kotlinx.coroutines.runBlocking

class AlertChangedListener(private val eventCardFragment: EventCardFragment) :
    AlertFragment.OnAlertChanged {
    override fun alertChanged(interval: TimeInterval) {
        // Blocks the calling thread until the update returns.
        runBlocking {
            updateAlertInBackground(eventCardFragment, interval)
        }
    }
}
