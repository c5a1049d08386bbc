/*
 * Saves an edited break, found by its UUID, on the card's current event, passing the raw values of
 * the start and duration intervals.
 */
package app.zentalin.calendar

import app.zentalin.OnBreakCallback
import app.zentalin.util.TimeInterval

class BreakUpdateCallback(val fragment: EventCardFragment, val breakUUID: String) : OnBreakCallback {

    override fun breakCallback(start: TimeInterval, duration: TimeInterval, isPaid: Boolean) {
        fragment.getDatabase()!!.updateBreakForEvent(fragment.event, breakUUID, start.value, duration.value, isPaid)
    }
}
