/*
 * Passes the picked days unchanged and each TimeInterval as its value to the fragment's
 * updateStartEnd for the current event, just as EventCardDayCallback does.
 */
package app.zentalin.event.ui

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.keyboard.OnDayCallback
import app.zentalin.common.utils.TimeInterval

class EventCardOtherDayCallback(private val eventCardFragment: EventCardFragment) : OnDayCallback {
    override fun dayCallback(startTime: TimeInterval, endTime: TimeInterval, startDay: CalendarDay, endDay: CalendarDay) {
        eventCardFragment.updateStartEnd(eventCardFragment.event, startTime.value, endTime.value, startDay, endDay)
    }
}
