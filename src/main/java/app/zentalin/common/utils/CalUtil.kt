/*
 * Builds month grids, weekday labels and week numbers, and formats dates, times, durations and
 * alarm offsets for display. Instances are created with a Context through the companion's
 * SingletonHolder, reached by Context.calUtil() or, in Compose, the LocalCalUtil composition
 * local. The constructor fills the weekday order and label lists, the AM/PM markers and the time
 * format. weekdayOrder then drives calendarMonthFor and the weekday-label lookups. Week start and
 * time format are read from Preferences, so onConfigurationChanged or updateFirstWeekday must run
 * after they change to rebuild that state.
 */
package app.zentalin.common.utils

import android.content.Context
import android.text.format.DateUtils
import androidx.compose.runtime.compositionLocalOf
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.CalendarMonth
import app.zentalin.common.domain.model.CalendarWeek
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.domain.models.isSharedCalendarEvent
import app.zentalin.event.domain.models.startDate
import app.zentalin.shared.domain.models.Notification
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.Month
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.ceil

/**
 * Reading this local without a provider above it throws, so a CalUtil must be provided before any
 * composable reads it.
 */
val LocalCalUtil = compositionLocalOf<CalUtil> {
    error("CompositionLocal LocalCalUtil not present")
}

/**
 * Shortcut that passes this context to the companion's SingletonHolder get.
 */
fun Context.calUtil(): CalUtil =
    CalUtil.get(this)

/**
 * Converts epoch milliseconds to a TimeInterval in seconds as a Double, e.g. 1500 ms gives 1.5.
 */
fun Date.timeIntervalSince1970(): TimeInterval {
    return TimeInterval(this.time / 1000.0)
}

class CalUtil private constructor(private val context: Context) {
    /**
     * Short weekday labels in column order, parallel to weekdayOrder; initWeekdayOrder rebuilds
     * both together.
     */
    private var dayStringsShort: List<String> = mutableListOf()
    private var dayStringsSuperShort: List<String> = mutableListOf()
    private var saturdayIndex: Int = 0
    private var sundayIndex: Int = 0
    /**
     * Assigned in init through updateTimeFormat, so it is set once construction finishes; each
     * later updateTimeFormat call replaces it.
     */
    lateinit var timeFormat : DateFormat

    fun getDayStringsSuperShort(): List<String> {
        return dayStringsSuperShort
    }

    /**
     * Calendar weekday values (Sunday = 1 ... Saturday = 7) in display column order, starting at
     * firstWeeday(); grid building and label lookups all map through this list.
     */
    var weekdayOrder: List<Int> = mutableListOf()
        private set

    val hoursAbb: String = "h"
    val minutesAbb: String = "m"


    var amSymbol: String = "AM"
        private set
    var pmSymbol: String = "PM"
        private set

    private val daysAbb: String = "d"

    /**
     * Derived in updateTimeFormat from whether a formatted morning time contains amSymbol;
     * formattedTimeShort uses it to decide whether to trim 12-hour output.
     */
    var use24Hours: Boolean = true
        private set

    /**
     * Pattern shared by serializeDate and deserializeDate; init sets it to UTC so the text does
     * not depend on the device time zone.
     */
    private val serializeFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    /**
     * System short date format for the context, used for the date part of alert and short
     * date-time strings.
     */
    private val dateFormat = android.text.format.DateFormat.getDateFormat(context)

    /**
     * Order matters: amSymbol and pmSymbol must be set before updateTimeFormat, which tests its
     * formatted output against amSymbol.
     */
    init {
        initWeekdayOrder()

        // Two instants six and eighteen hours on from a default TimeInterval; formatting each with
        // the aa pattern yields the locale's morning and evening markers.
        val date = TimeInterval().addHours(6).toDate()
        val pmDate = TimeInterval().addHours(18).toDate()

        amSymbol = android.text.format.DateFormat.format("aa", date).toString()
        pmSymbol = android.text.format.DateFormat.format("aa", pmDate).toString()
        updateTimeFormat()

        serializeFormat.timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Rebuilds the weekday order, labels and time format so that locale or preference changes take
     * effect.
     */
    fun onConfigurationChanged()
    {
        initWeekdayOrder()
        updateTimeFormat()

    }

    fun updateTimeFormat()
    {
        // The preference picks a fixed 12-hour or 24-hour pattern; any other value falls back to
        // the system time format of the context.
        val timeFormatKey = Preferences.get(context).timeFormat
        timeFormat = when (timeFormatKey)
        {
            TimeFormat.amPm -> SimpleDateFormat("h:mm a", Locale.getDefault())
            TimeFormat.twentyFour -> SimpleDateFormat("HH:mm", Locale.getDefault())
            else -> android.text.format.DateFormat.getTimeFormat(context)
        }

        // A morning time is formatted and searched for amSymbol; with h:mm a it prints something
        // like 6:00 AM, so use24Hours becomes false, while HH:mm has no marker and leaves it true.
        val timeTest = timeFormat.format(TimeInterval().addHours(6).toDate()).toString()
        use24Hours = !timeTest.contains(amSymbol)
    }

    fun durationHourSymbol(): String {
        return hoursAbb
    }

    /**
     * The preference is written first because initWeekdayOrder reads it through firstWeeday();
     * reversing the two lines would rebuild the order with the old start day.
     */
    fun updateFirstWeekday(weekday: Int) {
        Preferences.get(context).weekStartOn = weekday
        initWeekdayOrder()
    }

    /**
     * Signed number of calendar days from start to end, ignoring time of day; negative when end is
     * earlier. Months are 1-based, as LocalDate.of expects.
     */
    fun dayDistance(start: CalendarDay, end: CalendarDay): Int {
        val startDate = LocalDate.of(start.year, start.month, start.number)
        val endDate = LocalDate.of(end.year, end.month, end.number)
        return ChronoUnit.DAYS.between(startDate, endDate).toInt()
    }

    /**
     * Returns -1 when date is before start, 1 when it is after end, otherwise 0; dates equal to
     * either bound count as inside.
     */
    fun isDateInRange(date: Date, start: Date, end: Date): Int
    {
        return when {
            date.before(start) -> -1
            date.after(end) -> 1
            else -> 0
        }
    }

    /**
     * Inclusive on both ends: a day equal to start or to end returns true.
     */
    fun isInRange(start: CalendarDay, end: CalendarDay, day: CalendarDay): Boolean {
        val startDate = LocalDate.of(start.year, start.month, start.number)
        val endDate = LocalDate.of(end.year, end.month, end.number)
        val testDate = LocalDate.of(day.year, day.month, day.number)

        return !testDate.isBefore(startDate) && (testDate.isBefore(endDate) || testDate.isEqual(endDate))
    }

    /**
     * weekday must be a value present in weekdayOrder; otherwise indexOf returns -1 and the list
     * access throws.
     */
    fun shortStringForWeekday(weekday: Int): String {
        val index = weekdayOrder.indexOf(weekday)
        return dayStringsShort[index]
    }

    /**
     * Same lookup as shortStringForWeekday, reading the shortest-length labels instead.
     */
    fun superShortStringForWeekday(weekday: Int): String {
        val index = weekdayOrder.indexOf(weekday)
        return dayStringsSuperShort[index]
    }

    /**
     * Maps java.time weekdays onto this class's Calendar-style constants, e.g. a Monday gives 2.
     */
    fun weekdayForDay(day: CalendarDay): Int {
        val date = LocalDate.of(day.year, day.month, day.number)
        return when (date.dayOfWeek) {
            DayOfWeek.SUNDAY -> SUNDAY
            DayOfWeek.MONDAY -> MONDAY
            DayOfWeek.TUESDAY -> TUESDAY
            DayOfWeek.WEDNESDAY -> WEDNESDAY
            DayOfWeek.THURSDAY -> THURSDAY
            DayOfWeek.FRIDAY -> FRIDAY
            DayOfWeek.SATURDAY -> SATURDAY
        }
    }
    /**
     * The weekday constants equal java.util.Calendar's values (Sunday = 1 ... Saturday = 7), so
     * they compare directly with Calendar.DAY_OF_WEEK and weekdayOrder entries.
     */
    companion object : SingletonHolder<CalUtil, Context>(::CalUtil)
    {
        val MONDAY = 2
        val TUESDAY = 3
        val WEDNESDAY = 4
        val THURSDAY = 5
        val FRIDAY = 6
        val SATURDAY = 7
        val SUNDAY = 1
    }

    /**
     * Builds a 6 x 7 grid for a 1-based month: leading days from the previous month, the month's
     * own days, then next-month days until six rows exist. Columns follow weekdayOrder, and each
     * row's weekOfYear comes from one of the days in that row.
     */
    fun calendarMonthFor(month: Int, year: Int): CalendarMonth {
        val result = CalendarMonth().apply {
            this.year = year
            this.month = month
        }

        val c = Calendar.getInstance()
        c.timeInMillis = result.toDate(1).time

        // c represents the first day of the month, so its weekday is the start weekday.
        val firstDayOfFirstWeek = c[Calendar.DAY_OF_WEEK]
        // Weekday of the last column; a row is closed when a day with this weekday is added.
        val lastDayOfLastWeek = weekdayOrder[6]

        var thisIndex = 0
        // thisIndex becomes the column of day 1. Example: an order starting Monday,
        // [2,3,4,5,6,7,1], with day 1 on a Wednesday (4) gives 2.
        for (dayOfWeek in weekdayOrder) {
            if (dayOfWeek == firstDayOfFirstWeek) {
                break
            }
            thisIndex++
        }
        // weekday not found: start in the first column
        if (thisIndex == weekdayOrder.size) {
            thisIndex = 0
        }

        // we can use 1 as first day because it will come back in every month, exactly one time.
        val totalDaysInMonth = GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)
        // Counts leading cells; because they fill columns from 0 onward, the count also serves as
        // each cell's column index.
        var daysInPreviousMonth = 0

        var currentWeek: CalendarWeek? = null
        var thisDay: CalendarDay

        // Previous-month days are needed only when day 1 is not in the first column, and in that
        // case the first row is opened here rather than in the main loop.
        if (thisIndex != 0) {
            currentWeek = CalendarWeek()

            // we have some days to show from the previous month
            var previousMonth = month - 1
            var previousMonthYear = year

            // January wraps to December of the previous year.
            if (month == 1) {
                previousMonth = 12
                previousMonthYear -= 1
            }

            // GregorianCalendar takes a 0-based month, hence previousMonth - 1; getActualMaximum
            // gives that month's length, e.g. 29 for a leap February.
            val previousDayMax = GregorianCalendar(previousMonthYear, previousMonth - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)

            // store the last day of the previous month
            thisDay = CalendarDay().apply {
                number = previousDayMax
                this.month = previousMonth
                this.year = previousMonthYear
            }
            // set calendar to the last day of previous month
            c.timeInMillis = thisDay.toDate().time

            // The previous month's last day sits in this first row, so its week number labels the
            // row.
            currentWeek.weekOfYear = c[Calendar.WEEK_OF_YEAR]

            // now fill the days based on the amount of days missing
            for (i in 0 until thisIndex) {

                // Fills columns 0 until thisIndex with the previous month's final days. Example:
                // previousDayMax 30 and thisIndex 2 give 29, then 30.
                val firstDayInMonth = previousDayMax - thisIndex + i + 1
                thisDay = CalendarDay().apply {
                    dayOfThisMonth = false
                    number = firstDayInMonth
                    weekday = weekdayOrder[daysInPreviousMonth]
                    this.month = previousMonth
                    this.year = previousMonthYear
                }

                currentWeek.days.add(thisDay)
                ++daysInPreviousMonth

            }
        }

        // we have a special row for the first week, since it can have extra days in front
        // this one is for all following weeks
        for (dayInMonth in 1 until totalDaysInMonth + 1) {

            // start a new week here and add the last one
            if (currentWeek == null) {
                // set calendar to this day
                c.timeInMillis = result.toDate(dayInMonth).time


                // A row opened here starts with dayInMonth, so that day's week number labels it.
                currentWeek = CalendarWeek()
                // we can set the weeks day of the year
                currentWeek.weekOfYear = c[Calendar.WEEK_OF_YEAR]
            }

            // we now know that this current day is part of actual month
            thisDay = CalendarDay().apply {
                dayOfThisMonth = true
                number = dayInMonth
                // thisIndex carries on from the leading cells, so day 1 lands in the column found
                // above and later days follow it, wrapping at 7.
                weekday = weekdayOrder[thisIndex]
                this.month = month
                this.year = year
            }

            currentWeek.days.add(thisDay)
            // are we finished with this week?
            if (thisDay.weekday == lastDayOfLastWeek) {
                // finished.. this is the last day of week. Add week to month
                result.weeks.add(currentWeek)

                // Clearing the row makes the next day open a new one; a row still open after the
                // loop is the partial last row.
                currentWeek = null
            }
            // count up day of week to calculate
            thisIndex++


            if (thisIndex == 7) {
                // reset
                thisIndex = 0
            }
        }

        var daysInNextMonth = 0

        // we have some left space
        if (currentWeek != null) {
            // we may have some days from the next month
            var nextMonth = month + 1
            var nextMonthYear = year
            var nextMonthDay = 1

            // December wraps to January of the next year.
            if (nextMonth == 13) {
                nextMonth = 1
                nextMonthYear++
            }

            // continue in current week and fill rest of week
            while (thisIndex < 7) {
                // thisIndex is the number of cells already used in the open row; the remaining
                // cells take next-month days numbered from 1. Example: a month ending in column 4
                // adds days 1 and 2 in columns 5 and 6.
                thisDay = CalendarDay().apply {
                    dayOfThisMonth = false
                    number = nextMonthDay
                    weekday = weekdayOrder[thisIndex]
                    this.month = nextMonth
                    this.year = nextMonthYear
                }
                currentWeek.days.add(thisDay)

                // count up
                ++nextMonthDay
                thisIndex++
            }
            daysInNextMonth++

            result.weeks.add(currentWeek)
        }

        // and fill up weeks so we always have 6 * 7 days
        while (result.weeks.size < 6) {
            // Padding rows keep every month at six rows. Example: a 28-day February starting in
            // the first column fills exactly four rows, so two rows are added here.
            val lastWeek = result.weeks.last()
            val last = lastWeek.days[6]
            thisIndex = 0
            // Numbering continues from the last shown cell; when the previous row ended on the
            // month's own last day, the next number would pass totalDaysInMonth, so it restarts at
            // 1 of the next month.
            var filler = last.number + 1
            if (filler > totalDaysInMonth)
                filler = 1


            var fillMonth = month + 1
            var fillYear = year

            if (fillMonth == 13) {
                fillMonth = 1
                fillYear++
            }

            var calWeek = CalendarDay().apply {
                number = filler
                this.month = fillMonth
                this.year = fillYear
            }
            // The week number of this padding row comes from its first day.
            c.timeInMillis = calWeek.toDate().time
            currentWeek = CalendarWeek()
            currentWeek.weekOfYear = c[Calendar.WEEK_OF_YEAR]

            while (thisIndex < 7) {
                thisDay = CalendarDay().apply {
                    dayOfThisMonth = false
                    number = filler
                    weekday = weekdayOrder[thisIndex]
                    this.month = fillMonth
                    this.year = fillYear
                }
                currentWeek.days.add(thisDay)
                thisIndex++
                filler++
            }
            daysInNextMonth++
            result.weeks.add(currentWeek)
        }

        result.numberOfDaysInMonth = totalDaysInMonth
        result.numberOfDaysInNextMonth = daysInNextMonth
        result.numberOfDaysInPreviousMonth = daysInPreviousMonth
        result.month = month
        return result
    }

    /**
     * Rebuilds weekdayOrder and both label lists in one pass so they stay parallel. Column i uses
     * the day of month 18 + i + firstWeeday() in the fixed month, and day 18 there is a Saturday,
     * so a start of Monday (2) yields Monday, Tuesday ... Sunday.
     */
    fun initWeekdayOrder() {
        dayStringsShort = mutableListOf()
        dayStringsSuperShort = mutableListOf()
        weekdayOrder = mutableListOf()

        // We can iterate from 18 to 18+7 for the year 2015 (faking), which is as much as we need to get weekday,
        // shortName and superShortName for all weekdays.
        for (i in 0..6) {
            // get time for desired day
            val c = Calendar.getInstance()
            // Sets year, month, day, hour and minute, with seconds 0; for a start weekday from 1
            // to 7 the day of month stays within 19 to 31.
            c[2015, Calendar.JULY, 18 + i + firstWeeday(), 0, 0] = 0
            val date = c.time

            val dateFormat = SimpleDateFormat("EEE")
            // Abbreviated weekday name in the default locale.
            var shortDay = dateFormat.format(date)
            // remove any . for german version
            shortDay = shortDay.replace(".", "")
            dayStringsShort = dayStringsShort + shortDay

            // super short time
            val dayOfWeek = c[Calendar.DAY_OF_WEEK]
            // Shortest-length DateUtils label for the same weekday, read from the Calendar just
            // set.
            val abb = DateUtils.getDayOfWeekString(dayOfWeek, DateUtils.LENGTH_SHORTEST)
            dayStringsSuperShort = dayStringsSuperShort + abb

            // Records the columns of Saturday and Sunday in the current order.
            if (dayOfWeek == Calendar.SATURDAY)
                saturdayIndex = i
            if (dayOfWeek == Calendar.SUNDAY)
                sundayIndex = i

            weekdayOrder = weekdayOrder + dayOfWeek
        }
    }

    /**
     * Start weekday: the stored preference when it is above -1, otherwise the default locale's
     * first day of the week.
     */
    fun firstWeeday(): Int {
        return if (hasWeekStartsOn()) weekStartsOn else {
            Calendar.getInstance().firstDayOfWeek
        }
    }

    /**
     * Weekday on which numbering starts: the weekday of the stored custom start day when custom
     * numbering is on, otherwise the locale's first day of the week.
     */
    fun weekNumberFirstWeekday(): Int {
        return if (Preferences.get(context).customWeekNumbers) {
            val customWeekNumberStart = CalendarDay(Preferences.get(context).customWeekNumberStart)
            customWeekNumberStart.weekday()

        } else Calendar.getInstance().firstDayOfWeek
    }

    /**
     * Full weekday name for a Calendar weekday value: day 18 + weekday of the fixed month falls on
     * that weekday, e.g. 1 gives the 19th, a Sunday.
     */
    fun stringForWeekDay(weekday: Int): String {
        val start = CalendarDay().apply {
            this.number = 18 + weekday // 18th July 2015
            this.month = 7
            this.year = 2015
        }

        val outFormat = SimpleDateFormat("EEEE")
        return outFormat.format(start.toDate())
    }

    /**
     * With custom numbering, week numbers cycle from 1 to customWeekNumberWeeks, counted from the
     * custom start day; otherwise the locale's WEEK_OF_YEAR is returned.
     */
    fun weekNumber(day: CalendarDay): Int {
        return if (Preferences.get(context).customWeekNumbers) {
            val weeks = Preferences.get(context).customWeekNumberWeeks
            val start = CalendarDay(Preferences.get(context).customWeekNumberStart)

            // On or after the start: whole weeks since the start, wrapped and made 1-based.
            // Example: with 3 weeks, a day 15 days after the start gives 15 / 7 = 2 and 2 % 3 = 2,
            // so week 3.
            if (day.toDateInt() >= start.toDateInt()) {
                ((dayDistance(start, day) / 7) % weeks) + 1
            } else {
                // start is later
                val distanceToNow = ceil(dayDistance(day, start) / 7.0).toInt()
                // Before the start the cycle runs backward, so the seven days just before the
                // start get the highest number. Example: with 3 weeks, a day 8 days earlier gives
                // ceil(8 / 7) = 2 and 3 - 1 = 2.
                weeks - (distanceToNow - 1) % weeks
            }
        } else {
            // Copies the day into a Calendar built for the current instant, so WEEK_OF_YEAR
            // follows the default locale's week rules.
            val now = Calendar.getInstance().apply {
                set(Calendar.DATE, day.number)
                set(Calendar.MONTH, day.month - 1)
                set(Calendar.YEAR, day.year)
            }

            now.get(Calendar.WEEK_OF_YEAR)
        }
    }

    private val dateFormatCache: MutableMap<String, Any> = mutableMapOf()
    private val dateFormatIcuCache: MutableMap<String, Any> = mutableMapOf()

    /**
     * Treats format as an ICU skeleton, so the default locale chooses field order and punctuation;
     * one formatter per skeleton is cached, and each is locked while it formats.
     */
    private fun formatLocal(date: Date, format: String): String {
        val sdf: android.icu.text.DateFormat = dateFormatIcuCache.getOrPut(format) {
            android.icu.text.DateFormat.getPatternInstance(
                format, Locale.getDefault()) } as android.icu.text.DateFormat
        synchronized(sdf) {
            return sdf.format(date)
        }
    }

    fun hasWeekStartsOn(): Boolean
    {
        // A stored value of -1 or less means no explicit week start was chosen.
        return Preferences.get(context).weekStartOn > -1
    }

    val weekStartsOn : Int
        get() = Preferences.get(context).weekStartOn


    fun formatPdfHolidayDate(date: Date) : String
    {
        return formatLocal(date, "ddM")
    }

    /**
     * Joins the system short date and the current timeFormat with a space.
     */
    fun formatShortDateAndTime(date: Date): String {
        return "${dateFormat.format(date)} ${timeFormat.format(date)}"
    }

    /**
     * Text depends on where the notification date falls relative to the event start: offset 0
     * gives Now, the same day gives Today or today at the time, the day before gives Tomorrow or
     * tomorrow at the time, and anything else prints the start date, with the time for timed
     * events. A notification without a date throws IllegalStateException.
     */
    fun formatAlertDateAndTime(notification: Notification, event: Event): String {
        notification.date?.let {
            if (notification.offset == 0.0) {
                return context.getString(R.string.Now)
            } else if (CalendarDay.fromDate(it) == event.startDay) {
                if (event.allDay)
                    return context.getString(R.string.Today)
                else
                    return context.getString(R.string.today_at).replace("%s", formattedTime(TimeInterval(event.startTime).toDate()))

            } else if (CalendarDay.fromDate(it).calendarDayByAdding(1) == event.startDay) {
                if (event.allDay)
                    return context.getString(R.string.Tomorrow)
                else
                    return context.getString(R.string.tomorrow_at).replace("%s", formattedTime(TimeInterval(event.startTime).toDate()))

            } else {
                val startDate = event.startDate(null)
                return if (event.allDay)
                    dateFormat.format(startDate)
                else
                    "${dateFormat.format(startDate)} ${timeFormat.format(startDate)}"
            }
        } ?: throw IllegalStateException("Notification formatting expected notification to have a date")
    }

    /**
     * Standalone full month name for the 1-based month in the default locale.
     */
    fun formatMonthLong(day: CalendarDay): String {
        return Month.of(day.month).getDisplayName(TextStyle.FULL_STANDALONE, Locale.getDefault())
    }

    fun formatDayMonthYearShort(date: Date): String {
        return formatLocal(date, "dd MM yyyy")
    }

    /**
     * Removes one trailing period that some locales add to abbreviated months.
     */
    fun formatDayMonthShort(date: Date) : String
    {
        var result =  formatLocal(date, "d MMM")
        if (result.last() == '.') {
            val skipChars = 1
            result = result.dropLast(skipChars)
        }

        return result
    }

    fun formatMonthYearLong(date: Date): String {
        return formatLocal(date, "MMMM yyyy")
    }

    fun formatDayMonthYearLong(date: Date): String {
        return formatLocal(date, "d MMM yyyy")
    }

    /**
     * Days are the total seconds divided by 86400; hourComponent and minuteComponent supply the
     * rest. Non-zero parts are joined with spaces, and a value with no positive part yields 0h.
     */
    fun formattedDurationDays(value: TimeInterval): String{
        // parts
        val days = (value.value / 60 / 60 / 24).toInt()
        val hours = value.hourComponent
        val minutes = value.minuteComponent

        var result = ""
        if (days > 0) {
            result += "$days$daysAbb"
        }
        if (hours > 0) {
            if (result.isNotEmpty()) {
                result += " "
            }
            result += "$hours$hoursAbb"
        }
        if (minutes > 0) {
            if (result.isNotEmpty()) {
                result += " "
            }
            result += "$minutes$minutesAbb"
        }
        if (result.isEmpty())
        {
            result = "0$hoursAbb"
        }
        return result
    }


    /**
     * Unlike formattedDurationDays, days are not split out; a value of exactly 86400 seconds is
     * written as 24h without reading hours.
     */
    fun formattedDurationHours(value: TimeInterval): String {
        // parts
        val hours = value.hours
        val minutes = value.minuteComponent
        var result = ""

        if (value.value == Constants.HOURS_24_TIME_INTERVALL) {
            result = "24$hoursAbb"
        } else if (hours > 0) {
            result += "$hours$hoursAbb"
        }
        if (minutes > 0) {
            if (result.isNotEmpty()) {
                result += " "
            }
            result += "$minutes$minutesAbb"
        }
        if (result.isEmpty())
        {
            result = "0$hoursAbb"
        }
        return result
    }
    fun formattedTimeShort(time: TimeInterval): String {
        return formattedTimeShort(time, false)
    }

    /**
     * Text is trimmed only in 12-hour mode: :00 is removed, e.g. 9:00 AM becomes 9 AM, and periods
     * in markers are dropped, e.g. 9 p. m. becomes 9 pm. In 24-hour mode the text is returned as
     * is.
     */
    fun formattedTimeShort(time: TimeInterval, useShortVersion: Boolean): String {
        val timeString = time.formattedTime(context)
        if (!use24Hours) {
            // Remove ":00"
            var result = timeString.replace(":00", "")
            if (useShortVersion && time.minuteComponent != 0) {
                // Shorten "上午" and "下午" to "上" and "下" for chinese.
                if (result.startsWith("上午")) {
                    result = result.replace("上午", "上")
                } else if (result.startsWith("下午")) {
                    result = result.replace("下午", "下")
                }
            }

            if (result.contains(".")) {
                // Remove the periods of the am / pm markers
                return result.replace(". ", "")
                        .replace(".", "")

            }

            return result
        }
        return timeString
    }

    /**
     * Uses the preference-driven timeFormat rather than TimeInterval.formattedTime.
     */
    fun formattedTime(date: Date) : String
    {
        return timeFormat.format(date).toString()
    }

    fun formatShortNoYear(day: Date): String
    {
        return formatLocal(day, "d MMM")
    }

    /**
     * Abbreviated month name in the default locale with every period removed.
     */
    fun formatMonthShort(date: Date) : String
    {
        val result = SimpleDateFormat("MMM").format(date)
        return result.replace(".", "")
    }

    /**
     * Same standalone month name as formatMonthLong, read from a CalendarMonth.
     */
    fun formatHeadlineDate(month: CalendarMonth): String {
        return java.time.Month.of(month.month).getDisplayName(TextStyle.FULL_STANDALONE, Locale.getDefault())
    }

    /**
     * Abbreviated month and year of the month's first day, with periods removed.
     */
    fun formatHeadlineDateWithYear(month: CalendarMonth): String {
        val format = SimpleDateFormat("MMM yyyy")
        val result = format.format(month.toDate(1))
        return result.replace(".", "")
    }

    fun yearForDate(date: Date): Int {
        return CalendarDay.fromDate(date).year
    }

    /**
     * Counts calendar days inclusively: two instants on the same day give 1, and consecutive days
     * give 2.
     */
    fun daysInRange(start: Date, end: Date): Int{
        val startDay = CalendarDay.fromDate(start)
        val endDay = CalendarDay.fromDate(end)

        val startDate = LocalDate.of(startDay.year, startDay.month, startDay.number)
        val endDate = LocalDate.of(endDay.year, endDay.month, endDay.number)
        
        val days = ChronoUnit.DAYS.between(startDate, endDate).toInt()

        return days + 1
    }

    /**
     * The start drops its year and gains a weekday when both dates fall in the same year.
     */
    fun formatReportHeadlineDate(start: Date, end: Date): String
    {
        val endString = formatLocal(end, "d MMM yyyy")

        val startString = if (yearForDate(start) == yearForDate(end)) {
            formatLocal(start, "EEE d MMM")
        } else {
            formatLocal(start, "d MMM yyyy")
        }

        return "$startString - $endString"
    }

    fun formatFullNoYear(date: Date): String
    {
        return formatLocal(date, "EEE dd MMM")
    }

    fun formatWeekdayDayMonthYear(date: Date): String
    {
        return formatLocal(date, "EEE dd MMM yyyy")
    }

    // converts an time interval to the appropriate duration string. e.g. 1 day ahead.
    fun titleForAlarm(interval: TimeInterval?): String = titleForAlarm(interval?.value)

    // converts an time interval to the appropriate duration string. e.g. 1 day ahead.
    fun titleForAlarm(intervalValue: Double?): String {

        // null and -1 both mean no alarm and give the None string.
        return if (intervalValue != null && intervalValue != -1.0) {
            val interval = TimeInterval(intervalValue)
            val title: String
            var beforeString = context.resources.getString(app.zentalin.R.string.before)

            when {
                // At the time of the event the wrapper becomes %s, so the final format returns the
                // title alone.
                interval.value == 0.0 -> {
                    title = context.resources.getString(app.zentalin.R.string.at_time_of_event)
                    beforeString = "%s"
                }
                // Checks run from the largest unit down, so a value is named in the biggest whole
                // unit: 1209600 seconds gives 2 weeks rather than 14 days.
                interval.value >= TimeInterval().addDays(7).value && interval.value.toInt() % TimeInterval().addDays(7).value.toInt() == 0 -> {
                    val weekCount = interval.days / 7
                    if (weekCount == 1) {
                        title = context.resources.getString(app.zentalin.R.string._1_week)
                    } else {
                        val heureText = context.resources.getString(app.zentalin.R.string.i_weeks)
                        title = String.format(heureText, weekCount)
                    }
                }
                // Whole days, e.g. 259200 seconds gives 3 days.
                interval.value >= TimeInterval().addDays(1).value && interval.value.toInt() % TimeInterval().addDays(1).value == 0.0 -> {
                    val days = interval.days
                    if (days == 1) {
                        title = context.resources.getString(app.zentalin.R.string._1_day)
                    } else {
                        val heureText = context.resources.getString(app.zentalin.R.string.i_days)
                        title = String.format(heureText, days)
                    }
                }
                interval >= TimeInterval().addHours(1) && interval.value.toInt() % TimeInterval().addHours(1).value == 0.0 -> {
                    val heures = interval.hours
                    if (heures == 1) {
                        title = context.resources.getString(app.zentalin.R.string._1_hour)
                    } else {
                        val heureText = context.resources.getString(app.zentalin.R.string.i_hours)
                        title = String.format(heureText, heures)
                    }
                }
                else -> {
                    // Whatever no larger unit divides is shown in minutes: 1 or less uses the
                    // singular string, and 60 or more is passed through formattedDurationDays.
                    val minutes = interval.minutes
                    if (minutes <= 1) {
                        title = context.resources.getString(app.zentalin.R.string._1_minute)
                    } else if (minutes >= 60) {
                        title = String.format(formattedDurationDays(TimeInterval().addMinutes(minutes)), minutes)
                    } else {
                        val minutesText = context.resources.getString(app.zentalin.R.string.i_minutes)

                        title = String.format(minutesText, minutes)
                    }
                }
            }

            // Inserts the title into the localized before string.
            String.format(beforeString, title)
        } else {
            context.resources.getString(app.zentalin.R.string.None)
        }
    }

    /**
     * Hour from 0 to 23 of the date in the default time zone.
     */
    fun hourForDate(date: Date): Int {
        val cal = Calendar.getInstance()
        cal.time = date
        return cal[Calendar.HOUR_OF_DAY]
    }

    fun minuteForDate(date: Date): Int {
        val cal = Calendar.getInstance()
        cal.time = date
        return cal[Calendar.MINUTE]
    }

    /**
     * Returns entries of other types first in input order, then shared-calendar events in input
     * order, then normal events sorted by the comparator below.
     */
    fun sort(entries: List<Event>): List<Event> {

        val result = mutableListOf<Event>()
        val sharedCalendars = mutableListOf<Event>()
        val normalEvents = mutableListOf<Event>()

        // split by type
        for (event in entries) {
            if (event.eventType == EventType.Event) {
                normalEvents.add(event)
            } else if (event.isSharedCalendarEvent()) {
                sharedCalendars.add(event)
            } else {
                result.add(event)
            }
        }


        // And sort these normal events by time
        normalEvents.sortWith { event1, event2 ->
            if (event1.startDay != event2.startDay) {
                // Order: start day, then all-day before timed, then start time, then internal
                // before external for all-day events in different calendars, and finally the title
                // ignoring case.
                return@sortWith event1.startDay.toDateInt().compareTo(event2.startDay.toDateInt())
            }

            // from here on event1.startDay == event2.startDay
            if (event1.allDay != event2.allDay) {
                if (!event1.allDay) {
                    return@sortWith 1
                } else {
                    return@sortWith -1
                }
            }

            // Now we know that (event1.allDay == event2.allDay)
            // start time
            if (!event1.allDay && (event1.startTime != event2.startTime)) {
                return@sortWith event1.startTime.compareTo(event2.startTime)
            }


            // if both events are allDay, sort them by calendar order.
            if (event1.allDay && event2.allDay && event1.calendar.uuid != event2.calendar.uuid && event1.isExternalEvent != event2.isExternalEvent) {
                // Reached only when both are all-day, belong to different calendars and exactly
                // one is external; the external one goes last.
                return@sortWith if (event1.isExternalEvent) 1 else -1
            }

            event1.title.lowercase().compareTo(event2.title.lowercase())
        }

        // Now add all events together
        result.addAll(sharedCalendars)
        result.addAll(normalEvents)

        return result
    }

    /**
     * Output is UTC with a numeric offset, e.g. ending in +0000, the same pattern deserializeDate
     * parses.
     */
    fun serializeDate(date: Date): String {
        return serializeFormat.format(date) // "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    }

    /**
     * Returns null for null input or for text that does not match the pattern; parse failures are
     * logged.
     */
    fun deserializeDate(date: String?): Date? {
        return date?.let {
            try {
                return serializeFormat.parse(date) // "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
            } catch (parseException: ParseException) {
                Log.e("deserializeDate error for $date", parseException)
                return null
            }

        }
    }

    /**
     * Expects a literal Z suffix and reads the time as UTC with a parser built on each call;
     * returns null for null input or on a parse failure.
     */
    fun deserializeServerDate(date: String?): Date? {
        return date?.let {
            try {
                // yyyy-MM-dd'T'HH:mm:ss.SSS'Z'

                val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                parser.timeZone = TimeZone.getTimeZone("UTC")
                return parser.parse(date)
            } catch (parseException: ParseException) {
                Log.e("deserializeDate error for $date", parseException)
                return null
            }

        }
    }

    /**
     * Formats start - end for a widget range: the end shows its year only when it differs from the
     * current year, and each month abbreviation is upper-cased with its trailing period removed,
     * e.g. 3 Mar. becomes 3 MAR.
     */
    fun formatMonthWidgetHeadline(startDay: CalendarDay, endDay: CalendarDay): String
    {
        val now = CalendarDay.fromDate(Date())

        val startMonthShort = formatMonthShort(startDay.toDate())
        val endMonthShort = formatMonthShort(endDay.toDate())

        val endFormat = if (endDay.year != now.year) {
            "d MMM yyyy"
        } else {
            "d MMM"
        }
        var week1Text = formatLocal(startDay.toDate(), "d MMM")
        week1Text = week1Text.replace(startMonthShort + ".", startMonthShort.replace(".", ""))
        week1Text = week1Text.replace(startMonthShort, startMonthShort.uppercase())

        var week2Text = formatLocal(endDay.toDate(), endFormat)
        week2Text = week2Text.replace(endMonthShort + ".", endMonthShort.replace(".", ""))
        week2Text = week2Text.replace(endMonthShort, endMonthShort.uppercase())

        return "$week1Text - $week2Text"
    }
}
