/*
 * Represents a calendar date as separate day, month (1-based) and year fields and converts it to
 * and from LocalDate, java.util.Date and an integer of the form yyyyMMdd. Adding days goes through
 * LocalDate, while adding months goes through Date and dateByAddingMonths. Formatting and the
 * weekday lookup build a Calendar in the default time zone from the three fields. Equality and
 * hashing use only day, month and year, so weekday and dayOfThisMonth never affect them.
 */
package app.zentalin.common.domain.model

import app.zentalin.common.extensions.dateByAddingMonths
import java.text.DateFormat
import java.time.LocalDate
import java.util.Calendar
import java.util.Date

// Model Object to hold information about a specific calendar day.
class CalendarDay {

    /**
     * Day of the month; the other constructors and the factory methods fill it together with month
     * and year.
     */
    var number = 0
    /**
     * No method here sets or reads this field; weekday() computes its value separately.
     */
    var weekday = 0
    var dayOfThisMonth: Boolean = false
    var month: Int = 0
    var year: Int = 0

    constructor()

    constructor(day: Int, month: Int, year: Int) {
        this.number = day
        this.month = month
        this.year = year
    }

    constructor(localDate: LocalDate) {
        this.number = localDate.dayOfMonth
        this.month = localDate.monthValue
        this.year = localDate.year
    }

    // create from integer like 20180504 for 4th of May, 2018
    constructor(dateInt: Int) {
        this.year = dateInt / 10000
        // Example: 20180504 gives year 2018, month 201805 - 201800 = 5, and day 20180504 - 500 -
        // 20180000 = 4.
        this.month = dateInt / 100 - this.year * 100
        this.number = dateInt - this.month * 100 - this.year * 10000
        // A zero month or day is raised to 1, so 20180000 becomes January 1, 2018.
        if (this.month == 0) this.month = 1
        if (this.number == 0) this.number = 1
    }


    /**
     * LocalDate.of throws DateTimeException when the fields do not form a real date; the new day
     * keeps weekday and dayOfThisMonth at their defaults.
     */
    fun calendarDayByAdding(days: Int): CalendarDay {
        // move date by adding an integer amount of days, get a new calendarDay back

        // first get actual date component
        val date = LocalDate.of(this.year, this.month, this.number)

        // then add x amount of days
        val newDate = date!!.plusDays(days.toLong())

        val day = CalendarDay()
        day.year = newDate.year
        day.month = newDate.monthValue
        day.number = newDate.dayOfMonth

        return day
    }

    fun calendarDayByAddingMonth(month: Int): CalendarDay {
        val day = CalendarDay()

        val date = this.toDate().dateByAddingMonths(month)

        val greg = Calendar.getInstance()
        greg.time = date
        day.year = greg.get(Calendar.YEAR)
        // Calendar months are zero-based, so 1 is added back to get the 1-based month.
        day.month = greg.get(Calendar.MONTH) + 1
        day.number = greg.get(Calendar.DAY_OF_MONTH)

        return day
    }


    fun toDateInt(): Int {
        return this.year * 10000 + this.month * 100 + this.number
    }


    fun toDate(): Date {
        val calendar = Calendar.getInstance()

        // Calendar is lenient by default, so out-of-range fields roll over, e.g. day 32 of January
        // becomes February 1.
        calendar.set(Calendar.DAY_OF_MONTH, number)
        calendar.set(Calendar.MONTH, month - 1)
        calendar.set(Calendar.YEAR, year)
        // Clearing the time fields yields local midnight instead of the current time kept by
        // Calendar.getInstance().
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        return calendar!!.time
    }


    fun formattedDateShort(): String {
        val format = DateFormat.getDateInstance(DateFormat.SHORT)
        return format.format(this.toDate())
    }

    fun formattedDate(): String {
        val format = DateFormat.getDateInstance(DateFormat.MEDIUM)
        return format.format(this.toDate())
    }

    override fun equals(other: Any?): Boolean {
        // Any other type falls back to Any.equals, which is an identity check.
        return if (other != null && other is CalendarDay) {
            this.number == other.number && this.month == other.month && this.year == other.year
        } else super.equals(other)
    }

    override fun hashCode(): Int {
        // Example: 4 May 2018 hashes to (2018*31+5)*31+4 = 1939457.
        return (this.year * 31 + this.month) * 31 + this.number
    }

    override fun toString(): String {
        return this.number.toString() + "-" + this.month + "-" + this.year
    }

    fun monthsDistanceTo(date2: CalendarDay): Int {
        val distYears = date2.year - this.year
        val distMonths = date2.month - this.month
        // Days are ignored; from November 2017 to February 2018 gives 1*12 + (2-11) = 3.
        return distYears * 12 + distMonths
    }

    fun hasValidFieldsSet(): Boolean {
        // This checks only the bounds, so February 31 and negative values pass.
        return this.month <= 12 && this.number <= 31 && this.month != 0 && this.number != 0
    }

    // day of week of this date as Calendar.DAY_OF_WEEK value
    fun weekday(): Int {
        val cal = Calendar.getInstance()
        cal.set(Calendar.DAY_OF_MONTH, this.number)
        cal.set(Calendar.MONTH, this.month - 1)
        cal.set(Calendar.YEAR, this.year)
        // Returns a Calendar constant from 1 (Sunday) to 7 (Saturday).
        return cal.get(Calendar.DAY_OF_WEEK)
    }

    companion object {

        fun fromDate(date: Date): CalendarDay {

            val greg = Calendar.getInstance()
            // The fields are read in the default time zone.
            greg.time = date

            val day = CalendarDay()
            day.year = greg.get(Calendar.YEAR)
            day.month = greg.get(Calendar.MONTH) + 1
            day.number = greg.get(Calendar.DAY_OF_MONTH)

            return day
        }
    }

}
