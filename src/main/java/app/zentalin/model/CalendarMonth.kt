/*
 * Holds one displayed month as a list of weeks of CalendarDay cells, together with day counts for
 * this month and the months next to it. The lookups search the weeks list, so it must already be
 * filled before calendarDayForDay or weekForDay is called. calendarDayForDay treats
 * numberOfDaysInPreviousMonth as the number of cells before day 1 in the first week.
 */
package app.zentalin.model

import android.content.Context
import app.zentalin.util.CalUtil
import java.util.Calendar
import java.util.Date
import kotlin.math.abs
import kotlin.math.floor

class CalendarMonth {
    var month: Int = 0
    var year: Int = 0
    var numberOfDaysInMonth: Int = 0
    var numberOfDaysInPreviousMonth: Int = 0
    var numberOfDaysInNextMonth: Int = 0
    val weeks: MutableList<CalendarWeek> = mutableListOf()

    fun toDate(dayOfMonth: Int) : Date {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month - 1)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        return calendar.time
    }

    fun calendarDayForDay(dayNumber: Int) : CalendarDay {
        // number of the week containing this day of month
        val weekIndex = floor((numberOfDaysInPreviousMonth -1 + dayNumber) / 7.0).toInt()

        weeks[weekIndex].days.forEach {
            it.let {
                if (it.number == dayNumber) {
                    return it
                }
            }
        }

        // An all-zero CalendarDay signals that no cell with that number was found.
        return CalendarDay()
    }

    fun weekForDay(day: CalendarDay) : CalendarWeek? {
        weeks.forEach { week: CalendarWeek ->
            week.days.forEach { weekDay: CalendarDay ->
                if (weekDay == day)
                    return week
            }
        }
        return null
    }

    /**
     * Brings month + monthsToAdd back into 1..12 and carries the year: November plus 3 gives 14,
     * which is February of the next year, and February minus 3 gives -1, which is November of the
     * previous year.
     */
    fun calendarMonthByAdding(monthsToAdd: Int, context: Context) : CalendarMonth {
        var currentMonth = month
        var currentYear = year

        var monthcount = monthsToAdd + currentMonth
        val yearcount = abs(monthcount) / 12
        val month = abs(monthcount) % 12

        if (monthcount < 1) {
            monthcount = 12 - month
            currentYear -= yearcount + 1
        } else if (monthcount > 12) {
            currentYear += yearcount
            monthcount = month
            // an exact multiple of 12 is December of the previous year
            if (monthcount == 0) {
                monthcount = 12
                currentYear -= 1
            }
        }

        currentMonth = monthcount
        return CalUtil.get(context).calendarMonthFor(currentMonth, currentYear)
    }

    override fun toString(): String {
        return "$month/$year"
    }

}
