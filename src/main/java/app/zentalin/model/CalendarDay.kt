/*
 * Represents a date as separate day, month (1-based) and year fields and converts it to and from
 * LocalDate, java.util.Date and a yyyyMMdd integer. Arithmetic returns new instances instead of
 * changing this one, and Calendar-based conversions use the default time zone. Equality and
 * hashing use only day, month and year.
 */
package app.zentalin.model

import app.zentalin.dateByAddingMonths
import java.text.DateFormat
import java.time.LocalDate
import java.util.Calendar
import java.util.Date

class CalendarDay {
    var number: Int = 0
    var weekday: Int = 0
    var dayOfThisMonth: Boolean = false
    var month: Int = 0
    var year: Int = 0

    constructor(localDate: LocalDate) {
        this.number = localDate.dayOfMonth
        this.month = localDate.monthValue
        this.year = localDate.year
    }

    constructor()
    constructor(number: Int, month: Int, year: Int){
        this.number = number
        this.month = month
        this.year = year
    }

    // dateInt is encoded as yyyyMMdd
    constructor(dateInt: Int) {
        // The integer is split by integer division: 20240315 gives year 2024, month 202403 -
        // 202400 = 3 and day 20240315 - 300 - 20240000 = 15.
        this.year = dateInt / 10000
        this.month = dateInt / 100 - this.year * 100
        this.number = dateInt - this.month * 100 - this.year * 10000
        
        // A zero month or day, as in 20240000, becomes 1, which gives January 1.
        if(this.month == 0) 
            this.month = 1
        
        if(this.number == 0) 
            this.number = 1
    }

    fun calendarDayByAdding(days: Int) : CalendarDay {
        // LocalDate carries over into the next month or year, so 28-2-2024 plus 2 days is
        // 1-3-2024; out-of-range fields make LocalDate.of throw.
        val addedDate = LocalDate.of(year, month, number).plusDays(days.toLong())
        val addedDay = CalendarDay()
        addedDay.year = addedDate.year
        addedDay.month = addedDate.monthValue
        addedDay.number = addedDate.dayOfMonth
        return addedDay
    }

    fun calendarDayByAddingMonth(months: Int) : CalendarDay {
        val addedDay = CalendarDay()
        val addedDate = dateByAddingMonths(this.toDate(), months)
        val calendar = Calendar.getInstance()
        calendar.setTime(addedDate)
        addedDay.year = calendar.get(Calendar.YEAR)
        addedDay.month = calendar.get(Calendar.MONTH) + 1
        addedDay.number = calendar.get(Calendar.DAY_OF_MONTH)
        return addedDay
    }

    /**
     * Inverse of the integer constructor: 15-3-2024 becomes 20240315.
     */
    fun toDateInt() : Int = year * 10000 + month * 100 + number

    fun formattedDate(): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(toDate())

    fun formattedDateShort(): String = DateFormat.getDateInstance(DateFormat.SHORT).format(toDate())

    /**
     * Starts from the current instant, overwrites the date and zeroes the time, so the result is
     * local midnight of this day.
     */
    fun toDate() : Date{
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_MONTH, number)
        calendar.set(Calendar.MONTH, month -1)
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    override fun equals(other: Any?): Boolean {
        return if (other != null && other is CalendarDay){
            number == other.number
                && month == other.month
                && year == other.year
        }
        else{
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return (year * 31 + month) * 31 + number
    }

    override fun toString(): String {
        return "$number-$month-$year"
    }

    /**
     * Counts calendar months and ignores the day: from 11-2023 to 2-2024 gives (2024*12+2) -
     * (2023*12+11) = 3, and an earlier date2 gives a negative count.
     */
    fun monthsDistanceTo(date2: CalendarDay) : Int {
        val thisMonthIndex = year * 12 + month
        val otherMonthIndex = date2.year * 12 + date2.month
        return otherMonthIndex - thisMonthIndex
    }

    fun hasValidFieldsSet() : Boolean {
        // Checks only that month and day are non-zero and at most 12 and 31, not the real length
        // of the month.
        return month <= 12 && number <= 31 && month != 0 && number != 0
    }

    /**
     * The result follows Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday.
     */
    fun weekday() : Int {
        val calendar: Calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_MONTH, number)
        calendar.set(Calendar.MONTH, month - 1)
        calendar.set(Calendar.YEAR, year)
        return calendar.get(Calendar.DAY_OF_WEEK)
    }

    companion object {
        fun fromDate(date: Date): CalendarDay {

            val cal = Calendar.getInstance()
            cal.setTime(date)

            val day = CalendarDay()
            day.year = cal.get(Calendar.YEAR)
            day.month = cal.get(Calendar.MONTH) + 1
            day.number = cal.get(Calendar.DAY_OF_MONTH)
            return day
        }
    }
}
