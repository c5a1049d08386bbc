package app.zentalin.common.domain.model

import android.content.Context
import app.zentalin.common.utils.CalUtil
import java.util.Calendar
import java.util.Date
import kotlin.math.abs

// Model Object to hold complete a calendar month
class CalendarMonth {

    /**
     * Month is 1-based, 1 to 12.
     */
    var month: Int = 0
    var year: Int = 0
    var numberOfDaysInMonth: Int = 0
    var numberOfDaysInPreviousMonth: Int = 0
    var numberOfDaysInNextMonth: Int = 0
    val weeks = ArrayList<CalendarWeek>()

    // returns date corresponding to day of month
    fun toDate(day: Int): Date {
        // Unlike CalendarDay.toDate, the current time of day is kept.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month - 1)
        calendar.set(Calendar.DAY_OF_MONTH, day)
        return calendar.time
    }

    /**
     * Example: with numberOfDaysInPreviousMonth 3, day 5 gives floor((3 - 1 + 5) / 7) = 1, the
     * second week; within that week the day is matched by number.
     */
    fun calendarDayForDay(day: Int): CalendarDay {

        // calculate index of nth week
        val nthWeekIndex = Math.floor(((this.numberOfDaysInPreviousMonth - 1 + day) / 7.0)).toInt()

        for (d in this.weeks[nthWeekIndex].days.indices) {
            if (weeks[nthWeekIndex].days[d].number == day) {
                return weeks[nthWeekIndex].days[d]
            }
        }

        // fallback, should never be reached
        return CalendarDay()
    }

    fun weekForDay(day: CalendarDay): CalendarWeek? {

        for (w in this.weeks.indices) {
            for (d in this.weeks[w].days.indices)
                // Matches by CalendarDay.equals, so any day with the same day, month and year
                // counts.
                if (this.weeks[w].days[d] == day) {
                    return weeks[w]
                }
        }
        return null
    }

    fun calendarMonthByAdding(mon: Int, context: Context): CalendarMonth? {

        // Examples: month 3 plus -5 gives -2, so October of the year before; month 11 plus 13
        // gives 24, so December of the next year; 0 becomes December of the year before.
        var monthNew = this.month + mon
        var yearNew = this.year

        // normalize plus or minus months to land in valid year span
        val factor = abs(monthNew) / 12  // positive if abs is larger 12
        var number = abs(monthNew)  // get number without plus or minus sign
        number %= 12                // get number between 0 and 11

        if (monthNew < 1) {
            yearNew -= 1 + factor      // arrived at or below start of year
            monthNew = 12 - number     // add correct months
        } else if (monthNew > 12) {
            yearNew += factor        // arrived beyond end of year
            monthNew = number           // add correct months
            if (monthNew == 0) {        // multiple of 12 lands on december of the year before
                monthNew = 12
                yearNew -= 1
            }
        }

        return CalUtil.get(context).calendarMonthFor(monthNew, yearNew)
    }


    override fun toString(): String {
        return this.month.toString() + "/" + this.year
    }

}
