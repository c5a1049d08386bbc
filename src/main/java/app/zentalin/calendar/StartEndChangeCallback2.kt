/*
 * Writes new start and end times to the card's current event, with the update path depending on
 * its event type.
 */
package app.zentalin.calendar

import app.zentalin.OnStartEndCallback
import app.zentalin.db.EventType
import app.zentalin.util.TimeInterval

class StartEndChangeCallback2(val fragment: EventCardFragment) : OnStartEndCallback {

    override fun startEndCallback(start: TimeInterval, end: TimeInterval) {
        // Type event is routed through updateStartEnd with its existing days unchanged; all other
        // types just have their times stored.
        if (fragment.event.eventType() == EventType.event) {
            fragment.updateStartEnd(fragment.event, start.value, end.value, fragment.event.startDay(), fragment.event.endDay())
        } else {
            fragment.getDatabase()!!.updateStartEndTimes(fragment.event, start.value, end.value)
        }
    }
}
