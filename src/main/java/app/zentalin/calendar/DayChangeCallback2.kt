/*
 * Hands the chosen start and end times and days to the card's updateStartEnd, reducing each
 * TimeInterval to its raw value.
 */
package app.zentalin.calendar

import app.zentalin.OnDayCallback
import app.zentalin.model.CalendarDay
import app.zentalin.util.TimeInterval

class DayChangeCallback2(val fragment: EventCardFragment): OnDayCallback {

    override fun dayCallback(startTime: TimeInterval, endTime: TimeInterval, startDay: CalendarDay, endDay: CalendarDay) {
        fragment.updateStartEnd(fragment.event, startTime.value, endTime.value, startDay, endDay)
    }
}
