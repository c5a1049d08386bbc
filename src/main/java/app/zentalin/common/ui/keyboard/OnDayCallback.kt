package app.zentalin.common.ui.keyboard

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.TimeInterval

/**
 * callback for when the users has entered a result in some kind of TimeKeyboard for a "day shift"
 */
fun interface OnDayCallback {

    /**
     * Each time comes with its own day, so start and end days can differ.
     */
    fun dayCallback(start: TimeInterval, end: TimeInterval, startDay: CalendarDay, endDay: CalendarDay)
}
