/*
 * Callback interface that receives optional time bounds plus an optional and a required
 * CalendarDay.
 */
package app.zentalin

import app.zentalin.model.CalendarDay
import app.zentalin.util.TimeInterval

interface OnDayCallback {
    
    fun dayCallback(from: TimeInterval?, until: TimeInterval?, calendarDay: CalendarDay?, calendarDay2: CalendarDay)

}
