/*
 * Holds serializable report-range settings whose fields may each be null, with getters that
 * substitute defaults for missing values. Simple fields fall back to 1 or to the calendar's first
 * weekday, while unset custom start and end days come from ReportUtil's day range around the
 * current date.
 */
package app.zentalin.util

import android.content.Context
import app.zentalin.model.CalendarDay
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class ReportRangeConfig(
    var type: String?,
    var weekWeekday: Int?,
    var twoWeeksWeekNumber: Int?,
    var twoWeeksWeekday: Int?,
    var monthDay: Int?,
    var yearDay: Int?,
    var yearMonth: Int?,
    var customStartDay: Int?,
    var customEndDay: Int?,
) {
    /**
     * Leaves every field null, so each getter returns its default.
     */
    constructor() : this(null, null, null, null, null, null, null, null, null)

    fun customEndDayValue(context: Context): CalendarDay {
        val customEndDay = this.customEndDay
        if (customEndDay != null) {
            return CalendarDay(customEndDay)
        } else {
            // Reference day in January 2017 numbered by the first weekday, passed with the current
            // date and 14 to daysRangeForDate.
            val day = CalendarDay()
            day.number = CalUtil.get(context).firstWeeday()
            day.month = 1
            day.year = 2017

            val util = ReportUtil.get(context)
            val range = util.daysRangeForDate(Date(), day.toDate(), 14)
            // Element 1 of the returned range is the end; customStartDayValue takes element 0 from
            // the same call.
            return CalendarDay.fromDate(range[1])
        }
    }

    fun customStartDayValue(context: Context): CalendarDay {
        val customStartDay = this.customStartDay
        return if (customStartDay != null) {
            CalendarDay(customStartDay)
        } else {
            val day = CalendarDay()
            day.number = CalUtil.get(context).firstWeeday()
            day.month = 1
            day.year = 2017

            val util = ReportUtil.get(context)
            val range = util.daysRangeForDate(Date(), day.toDate(), 14)
            val toDay = CalendarDay.fromDate(range[1])
            CalendarDay.fromDate(range[0])
        }
    }

    fun yearMonthValue(): Int = yearMonth ?: 1
    fun yearDayValue(): Int = yearDay ?: 1
    fun twoWeeksWeekdayValue(context: Context): Int = twoWeeksWeekday ?: CalUtil.get(context).firstWeeday()
    fun twoWeeksWeekNumberValue(): Int = twoWeeksWeekNumber ?: 1
    fun weekWeekdayValue(context: Context): Int = weekWeekday ?: CalUtil.get(context).firstWeeday()
    fun monthDayValue(): Int = monthDay ?: 1
    /**
     * A null type yields MONTH; a string ReportRange.fromString does not recognise makes the !!
     * throw.
     */
    fun typeValue(): ReportRange =
        this.type?.let { ReportRange.fromString(it)!! } ?: ReportRange.MONTH
}
