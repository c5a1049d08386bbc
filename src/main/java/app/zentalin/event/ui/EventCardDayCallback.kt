/*
 * Forwards the start and end times and days picked on the keyboard to the fragment's
 * updateStartEnd for its current event, unwrapping each time to its value.
 */
package app.zentalin.event.ui

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.keyboard.OnDayCallback
import app.zentalin.common.utils.TimeInterval

class EventCardDayCallback(private val eventCardFragment: EventCardFragment) : OnDayCallback {
    override fun dayCallback(startTime: TimeInterval, endTime: TimeInterval, startDay: CalendarDay, endDay: CalendarDay) {
        eventCardFragment.updateStartEnd(eventCardFragment.event, startTime.value, endTime.value, startDay, endDay)
    }
}
