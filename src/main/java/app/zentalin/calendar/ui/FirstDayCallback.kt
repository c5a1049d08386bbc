/*
 * Applies start and end times and days picked in a day keyboard to the fragment's current event
 * through updateStartEnd.
 */
package app.zentalin.calendar.ui

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.keyboard.OnDayCallback
import app.zentalin.common.utils.TimeInterval

class FirstDayCallback(private val eventCardFragment: EventCardFragment) : OnDayCallback {
    override fun dayCallback(
        startTime: TimeInterval,
        endTime: TimeInterval,
        startDay: CalendarDay,
        endDay: CalendarDay
    ) {
        // The event is read from the fragment when the callback fires, not captured when this
        // listener is built.
        eventCardFragment.updateStartEnd(
            event = eventCardFragment.event,
            start = startTime.value,
            end = endTime.value,
            startDay = startDay,
            endDay = endDay
        )
    }
}
