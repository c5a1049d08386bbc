/*
 * Holds a serializable report-period setting whose fields may all be null, with value accessors
 * that fill in defaults. The defaults are MONTH for the type, 1 for day, month and week numbers,
 * and the calendar's first weekday for weekdays. When custom days are unset, their accessors fall
 * back to a 14-day range around today from ReportUtil. equals and hashCode compare all nine
 * fields, so configs with the same settings match.
 */
package app.zentalin.common.utils

import android.content.Context
import app.zentalin.common.domain.model.CalendarDay
import kotlinx.serialization.Serializable
import java.util.Date

@Serializable
class ReportRangeConfig(
    var type: String?,
    var weekWeekday: Int?,

    var twoWeeksWeekNumber: Int?,
    var twoWeeksWeekday: Int?,

    var monthDay: Int?,

    var yearDay: Int?,
    var yearMonth: Int?,

    var customStartDay: Int?,
    var customEndDay: Int?
) {

    /**
     * The no-argument constructor leaves every field null, so each accessor returns its default.
     */
    constructor() : this(null, null, null, null, null, null, null, null, null)

    // Get Calendar Day object for customEndDay
    fun customEndDayValue(context: Context) : CalendarDay {
        // A stored end day is passed straight to CalendarDay's Int constructor.
        return if (customEndDay != null) {CalendarDay(customEndDay!!)}
        else {

            // Builds a reference day from the first weekday number with month 1 and year 2017.
            val firstWeekday = CalendarDay()
            firstWeekday.number = CalUtil.get(context).firstWeeday()
            firstWeekday.month = 1
            firstWeekday.year = 2017

            // ReportUtil gives a 14-day range for today measured from that reference, and the end
            // is its second date.
            val dates = ReportUtil.get(context).daysRangeForDate(Date(), firstWeekday.toDate(), 14)
            CalendarDay.fromDate(dates[1])
        }
    }

    // Get Calendar Day object for customStartDay
    fun customStartDayValue(context: Context) : CalendarDay {
        return if (customStartDay != null) {CalendarDay(customStartDay!!)}
        else {

            val firstWeekday = CalendarDay()
            firstWeekday.number = CalUtil.get(context).firstWeeday()
            firstWeekday.month = 1
            firstWeekday.year = 2017

            // This computes the same range as customEndDayValue, and the branch returns its first
            // date as the start.
            val dates = ReportUtil.get(context).daysRangeForDate(Date(), firstWeekday.toDate(), 14)
            CalendarDay.fromDate(dates[1])
            CalendarDay.fromDate(dates[0])
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReportRangeConfig) return false

        if (type != other.type) return false
        if (weekWeekday != other.weekWeekday) return false
        if (twoWeeksWeekNumber != other.twoWeeksWeekNumber) return false
        if (twoWeeksWeekday != other.twoWeeksWeekday) return false
        if (monthDay != other.monthDay) return false
        if (yearDay != other.yearDay) return false
        if (yearMonth != other.yearMonth) return false
        if (customStartDay != other.customStartDay) return false
        if (customEndDay != other.customEndDay) return false

        return true
    }

    override fun hashCode(): Int {
        // Each field is folded in with multiplier 31, and a null field adds 0, which keeps the
        // hash consistent with equals.
        var result = type?.hashCode() ?: 0
        result = 31 * result + (weekWeekday?.hashCode() ?: 0)
        result = 31 * result + (twoWeeksWeekNumber?.hashCode() ?: 0)
        result = 31 * result + (twoWeeksWeekday?.hashCode() ?: 0)
        result = 31 * result + (monthDay?.hashCode() ?: 0)
        result = 31 * result + (yearDay?.hashCode() ?: 0)
        result = 31 * result + (yearMonth?.hashCode() ?: 0)
        result = 31 * result + (customStartDay?.hashCode() ?: 0)
        result = 31 * result + (customEndDay?.hashCode() ?: 0)
        return result
    }


    // Month's day
    fun monthDayValue(): Int {
        // An unset month day defaults to 1.
        return monthDay ?: 1
    }

    // Year's day
    fun yearDayValue(): Int {
        return yearDay ?: 1
    }

    // Year's month
    fun yearMonthValue(): Int{
        return yearMonth ?: 1
    }

    fun twoWeeksWeekNumberValue(): Int {
        return twoWeeksWeekNumber ?: 1
    }

    // Weeks Weekday
    fun weekWeekdayValue(context: Context): Int {
        // An unset weekday falls back to the first weekday from CalUtil.
        return weekWeekday ?: CalUtil.get(context).firstWeeday()
    }

    fun twoWeeksWeekdayValue(context: Context): Int {
        return twoWeeksWeekday ?: CalUtil.get(context).firstWeeday()
    }


    fun typeValue(): ReportRange {
        return if (type != null) {
            // A type string that matches no ReportRange makes the second !! throw; only a null
            // type falls back to MONTH.
            ReportRange.fromString(type!!)!!
        } else {
            ReportRange.MONTH
        }

    }

    override fun toString(): String {
        return "ReportRangeConfig(type=$type, weekWeekday=$weekWeekday, twoWeeksWeekNumber=$twoWeeksWeekNumber, twoWeeksWeekday=$twoWeeksWeekday, monthDay=$monthDay, yearDay=$yearDay, yearMonth=$yearMonth, customStartDay=$customStartDay, customEndDay=$customEndDay)"
    }
}
