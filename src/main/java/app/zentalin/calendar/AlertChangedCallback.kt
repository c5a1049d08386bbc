/*
 * Stores the alert interval picked in the alert fragment, which may be null, on the card's current
 * event.
 */
package app.zentalin.calendar

import app.zentalin.AlertFragment
import app.zentalin.util.TimeInterval

class AlertChangedCallback(val fragment: EventCardFragment): AlertFragment.OnAlertChanged {

    override fun alertChanged(interval: TimeInterval?) {
        fragment.databaseForEntry().updateAlert(fragment.event, interval)
    }
}
