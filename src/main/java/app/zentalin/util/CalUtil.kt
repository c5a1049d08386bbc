/*
 * Computes month grids, week numbers and day distances, orders events, and turns dates, times,
 * durations and alarm offsets into locale-dependent text. One CalUtil comes from the companion's
 * get, which Context.calUtil calls. Construction builds the weekday order and its name lists from
 * the first-weekday setting, reads the am/pm markers and picks the time format; updateFirstWeekday
 * and updateTimeFormat rebuild these cached values. calendarMonthFor and the weekday-name lookups
 * depend on weekdayOrder, while weekNumber and sort read Preferences when called. Many
 * pattern-based texts go through formatLocal, which keeps one ICU formatter per pattern string.
 */
package app.zentalin.util

import android.content.Context
import android.text.format.DateUtils
import app.zentalin.Constants
import app.zentalin.db.Event
import app.zentalin.db.EventType
import app.zentalin.db.startDate
import app.zentalin.model.CalendarDay
import app.zentalin.model.CalendarMonth
import app.zentalin.model.CalendarWeek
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
 * Calls the companion's get on every access instead of keeping its own reference.
 */
val Context.calUtil: CalUtil
    get() = CalUtil.get(this)

val Date.timeIntervalSince1970: TimeInterval
    get() {
        // Converts epoch milliseconds to seconds as a Double, so 1500 ms becomes 1.5.
        return TimeInterval(this.time / 1000.0)
    }

/**
 * The constructor is private, so instances come only from the companion's get, which passes in the
 * Context.
 */
class CalUtil private constructor(val context: Context) {

    /**
     * Assigned by updateTimeFormat during init, so it is set before any method can read it.
     */
    lateinit var timeFormat: DateFormat // this format depends on the current time format setting

    private var dayStringsShort: MutableList<String> = mutableListOf() // contains the short names of the week days
    private var saturdayIndex: Int = 0
    private var sundayIndex: Int = 0
    /**
     * Seven java.util.Calendar weekday ids (Sunday = 1) starting at firstWeeday(); dayStringsShort
     * and dayStringsSuperShort hold names at the same positions, and initWeekdayOrder rebuilds all
     * three together.
     */
    var weekdayOrder: MutableList<Int> = mutableListOf() // defines the week order based on the first weekday
        private set
    var dayStringsSuperShort: MutableList<String> = mutableListOf() // contains the short names of the week days
        private set
    val hoursAbb = "h"
    val minutesAbb = "m"
    var amSymbol = "AM"
        private set
    var pmSymbol = "PM"
        private set
    private val daysAbb = "d"
    /**
     * Derived in updateTimeFormat from whether the active time format prints amSymbol.
     */
    var use24Hours = true
        private set

    /**
     * SSS gives milliseconds and Z a numeric offset; init sets the zone to UTC, so output ends in
     * +0000, while parsing honours whatever offset the text carries.
     */
    private val serializeFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    /**
     * The Context's system date format, captured once at construction, so later setting changes do
     * not reach this object.
     */
    private val dateFormat: DateFormat
    private val dateFormatCache: MutableMap<Any, Any?>
    private val dateFormatIcuCache: MutableMap<String, android.icu.text.DateFormat>

    /**
     * Singleton calUtil. It implements all the basic date, time, string calculations.
     */
    companion object : SingletonHolder<CalUtil, Context>(::CalUtil) {

        // Weekday ids
        val SUNDAY = 1
        // These ids equal java.util.Calendar's DAY_OF_WEEK constants, so values from Calendar.get
        // and weekdayOrder compare with them directly.
        val MONDAY = 2
        val TUESDAY = 3
        val WEDNESDAY = 4
        val THURSDAY = 5
        val FRIDAY = 6
        val SATURDAY = 7
    }

    init {
        // The list properties above are initialized before this block runs, so the lists built
        // here are not reset afterwards.
        initWeekdayOrder()

        // Reads the 'aa' marker from dates built from 6-hour and 18-hour intervals to get the
        // locale's two marker strings.
        val sixAm = TimeInterval().addHours(6).toDate()
        val sixPm = TimeInterval().addHours(18).toDate()
        amSymbol = android.text.format.DateFormat.format("aa", sixAm).toString()
        pmSymbol = android.text.format.DateFormat.format("aa", sixPm).toString()

        dateFormat = android.text.format.DateFormat.getDateFormat(context)
        // Must come after the marker lookup because use24Hours is derived from amSymbol.
        updateTimeFormat()
        serializeFormat.timeZone = TimeZone.getTimeZone("UTC")
        dateFormatCache = mutableMapOf()
        dateFormatIcuCache = mutableMapOf()
    }

    /**
     * The TimeFormat preference forces an explicit 24-hour or 12-hour pattern; any other value
     * uses the system time format for the Context, and the choice stays cached in timeFormat until
     * this runs again.
     */
    fun updateTimeFormat() {
        timeFormat = Preferences.get(context).timeFormat.let {
            when (it) {
                TimeFormat.twentyFour -> SimpleDateFormat("HH:mm", Locale.getDefault())
                TimeFormat.amPm -> SimpleDateFormat("h:mm a", Locale.getDefault())
                else -> android.text.format.DateFormat.getTimeFormat(context)
            }
        }
        // E.g. if amSymbol is 'AM' and the test date formats as '6:00 AM', the text contains the
        // marker and use24Hours becomes false; a format without markers sets it true.
        use24Hours = !timeFormat.format(TimeInterval().addHours(6).toDate()).toString().contains(amSymbol)
    }

    fun durationHourSymbol(): String {
        return hoursAbb
    }

    /**
     * Stores the preference first because initWeekdayOrder reads it through firstWeeday;
     * CalendarMonth objects built earlier keep their old weekday order.
     */
    fun updateFirstWeekday(weekday: Int) {
        Preferences.get(context).weekStartOn = weekday
        initWeekdayOrder()
    }

    /**
     * Calculates the distance in days from [start] to [end]
     */
    fun dayDistance(start: CalendarDay, end: CalendarDay): Int {
        // Negative when end precedes start, e.g. 3 March to 1 March gives -2; LocalDate.of throws
        // DateTimeException for impossible dates such as 31 February.
        val startDateTime = LocalDate.of(start.year, start.month, start.number)
        val endDateTime = LocalDate.of(end.year, end.month, end.number)
        return ChronoUnit.DAYS.between(startDateTime, endDateTime).toInt()
    }

    /**
     * Returns -1 if date is before [start], 1 if it is after [end], otherwise 0
     */
    fun isDateInRange(date: Date, start: Date, end: Date): Int {
        // Both bounds are inclusive: a date equal to start or end gives 0.
        return if (date.before(start)) {
            -1
        } else if (date.after(end)) {
            1
        } else {
            0
        }
    }

    /**
     * Inclusive at both ends; if start is after end no day qualifies and the result is false.
     */
    fun isInRange(start: CalendarDay, end: CalendarDay, day: CalendarDay): Boolean {
        val startDateTime = LocalDate.of(start.year, start.month, start.number)
        val endDateTime = LocalDate.of(end.year, end.month, end.number)
        val checkDateTime = LocalDate.of(day.year, day.month, day.number)
        return !checkDateTime.isBefore(startDateTime) && (checkDateTime.isBefore(endDateTime) || checkDateTime.isEqual(endDateTime))
    }

    fun shortStringForWeekday(weekday: Int): String {
        // weekday must be an id from 1 to 7; any other value makes indexOf return -1 and the list
        // access throw.
        return dayStringsShort[weekdayOrder.indexOf(weekday)]
    }

    fun superShortStringForWeekday(weekday: Int): String {
        return dayStringsSuperShort[weekdayOrder.indexOf(weekday)]
    }

    /**
     * Maps java.time's Monday-first DayOfWeek onto the Sunday = 1 ids used by Calendar and
     * weekdayOrder.
     */
    fun weekdayForDay(day: CalendarDay): Int {
        val date = LocalDate.of(day.year, day.month, day.number)
        val dayOfWeek = date.dayOfWeek
        return when (dayOfWeek) {
            DayOfWeek.MONDAY -> MONDAY
            DayOfWeek.TUESDAY -> TUESDAY
            DayOfWeek.WEDNESDAY -> WEDNESDAY
            DayOfWeek.THURSDAY -> THURSDAY
            DayOfWeek.FRIDAY -> FRIDAY
            DayOfWeek.SATURDAY -> SATURDAY
            DayOfWeek.SUNDAY -> SUNDAY
        }
    }

    /**
     * Generates the CalendarMonth for the month [month] starting at 1
     */
    fun calendarMonthFor(month: Int, year: Int): CalendarMonth {
        // Always yields six weeks of seven days: leading days of the previous month, the whole
        // month, then next-month days that close the last week and fill any remaining rows.
        val calendarMonth = CalendarMonth()

        calendarMonth.year = year
        calendarMonth.month = month

        val dateClassCalendar = Calendar.getInstance()
        dateClassCalendar.time = calendarMonth.toDate(1)

        val firstWeekday = dateClassCalendar.get(Calendar.DAY_OF_WEEK)
        // The last position of weekdayOrder closes each week, e.g. Sunday (1) when the week starts
        // on Monday.
        val lastWeekday = weekdayOrder[6]

        // Position of the 1st's weekday in the user order, e.g. a Monday-first order with a
        // Thursday 1st gives 3 leading days.
        val startOffset = weekdayOrder.indexOfFirst {
            firstWeekday == it
        }.coerceAtLeast(0)

        val daysInMonth = GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)

        var currentWeek: CalendarWeek? = null
        var numberOfDaysInPreviousMonth = 0

        var currentWeekOffset = 0

        if (startOffset != 0) {
            // add the last days from the previous month

            currentWeek = CalendarWeek()
            currentWeek.month = calendarMonth

            var pastMonth = month - 1
            var pastYear = year
            // January steps back to December of the previous year; GregorianCalendar months are
            // 0-based, hence the - 1 below.
            if (pastMonth == 0) {
                pastYear -= 1
                pastMonth = 12
            }

            val daysInPreviousMonth = GregorianCalendar(pastYear, pastMonth - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)

            // add object to the end of currently last week
            val lastDayInPreviousMonth = CalendarDay()
            lastDayInPreviousMonth.number = daysInPreviousMonth
            lastDayInPreviousMonth.month = pastMonth
            lastDayInPreviousMonth.year = pastYear

            val calendar = Calendar.getInstance()
            // The previous month's last day sits in this same first week, so its WEEK_OF_YEAR
            // numbers the week.
            calendar.time = lastDayInPreviousMonth.toDate()

            currentWeek.weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR)

            currentWeekOffset = 0

            for (prevWeekday in 0 until startOffset) {
                val day = CalendarDay()

                day.dayOfThisMonth = false
                // Fills the tail of the previous month in order, e.g. a 30-day month with
                // startOffset 3 gives 28, 29, 30.
                day.number = daysInPreviousMonth - startOffset + prevWeekday + 1
                // currentWeekOffset is the column in weekdayOrder, so each day's weekday comes
                // from its column rather than from a date lookup.
                day.weekday = weekdayOrder[currentWeekOffset]
                day.month = pastMonth
                day.year = pastYear

                currentWeek.days.add(day)
                currentWeekOffset++
                numberOfDaysInPreviousMonth++
            }
        }

        for (day in 1..daysInMonth) {
            // A null week means none is open yet (startOffset 0) or the previous one was just
            // closed.
            if (currentWeek == null) {
                // create a new week object
                val calendar = Calendar.getInstance()
                calendar.time = calendarMonth.toDate(day)

                currentWeek = CalendarWeek().apply {
                    weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR)
                    this.month = calendarMonth
                }
            }

            val calendarDay = CalendarDay().apply {
                dayOfThisMonth = true
                number = day
                weekday = weekdayOrder[currentWeekOffset]
                this.month = month
                this.year = year
            }

            currentWeek.days.add(calendarDay)

            // Weeks close on the order's last weekday; clearing currentWeek makes the next day
            // open a fresh week.
            if (calendarDay.weekday == lastWeekday) {
                // the last day of the week has been reached, close this week and reset calendars
                calendarMonth.weeks.add(currentWeek)
                currentWeek = null
            }

            currentWeekOffset++

            if (currentWeekOffset == 7) {
                currentWeekOffset = 0
            }
        }

        var numberOfDaysInNextMonth = 0

        // A week still open means the month ended mid-week; its remaining columns take next-month
        // days numbered from 1, with December rolling over to January of the next year.
        if (currentWeek != null) {
            // add days from next month
            var nextMonth = month + 1
            var nextYear = year
            if (nextMonth == 13) {
                // jump to January in next year
                nextMonth = 1
                nextYear++
            }
            var dayNumber = 1
            //.. until currentWeekOffset has been exhausted
            while (currentWeekOffset < 7) {
                val day = CalendarDay()

                day.dayOfThisMonth = false
                day.number = dayNumber++
                day.weekday = weekdayOrder[currentWeekOffset]
                day.month = nextMonth
                day.year = nextYear

                currentWeek.days.add(day)
                currentWeekOffset++
            }
            calendarMonth.weeks.add(currentWeek)
            numberOfDaysInNextMonth++
        }

        // add weeks from the next month to fill in the vertical space
        while (calendarMonth.weeks.size < 6) {
            val nextWeek: CalendarWeek
            // Filler weeks continue numbering after the last week's final day, and a number past
            // daysInMonth means that day was the month's last, so numbering restarts at 1; e.g. a
            // 28-day February starting on the first weekday fills four weeks, then adds March 1 to
            // 7 and 8 to 14.
            val lastWeek = calendarMonth.weeks.last()
            var nextDayNumber = lastWeek.days[6].number + 1
            if (nextDayNumber > daysInMonth) {
                nextDayNumber = 1
            }
            var nextMonth = month + 1
            var nextYear = year
            if (nextMonth == 13) {
                // jump to January in next year
                nextMonth = 1
                nextYear++
            }

            val lastDay = CalendarDay().apply {
                number = nextDayNumber
                this.month = nextMonth
                this.year = nextYear
            }

            val calendar = Calendar.getInstance()
            calendar.time = lastDay.toDate()

            nextWeek = CalendarWeek().apply {
                weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR)
                this.month = calendarMonth
            }

            // Filler weeks always start at the first column, and their week number comes from
            // their first day.
            currentWeekOffset = 0
            while (currentWeekOffset < 7) {
                val day = CalendarDay()

                day.dayOfThisMonth = false
                day.number = nextDayNumber++
                day.weekday = weekdayOrder[currentWeekOffset]
                day.month = nextMonth
                day.year = nextYear

                nextWeek.days.add(day)
                currentWeekOffset++
            }
            numberOfDaysInNextMonth++
            calendarMonth.weeks.add(nextWeek)
        }

        calendarMonth.numberOfDaysInMonth = daysInMonth
        calendarMonth.numberOfDaysInNextMonth = numberOfDaysInNextMonth
        calendarMonth.numberOfDaysInPreviousMonth = numberOfDaysInPreviousMonth
        calendarMonth.month = month

        return calendarMonth
    }

    /**
     * Assigns new lists rather than clearing the old ones, so a list obtained earlier from
     * weekdayOrder or dayStringsSuperShort keeps the previous order.
     */
    fun initWeekdayOrder() {
        dayStringsShort = mutableListOf()
        dayStringsSuperShort = mutableListOf()
        weekdayOrder = mutableListOf()

        for (i in 0..6) {
            val calendar = Calendar.getInstance()
            // 18.07.2015 is a Saturday, adding the first weekday starts the week on that weekday
            calendar.set(2015, 6, 18 + firstWeeday() + i, 0, 0, 0)
            val today = calendar.time

            // Default-locale abbreviation with every period removed, e.g. 'Mo.' becomes 'Mo'.
            dayStringsShort.add(SimpleDateFormat("EEE").format(today).replace(".", ""))

            val weekday = calendar.get(Calendar.DAY_OF_WEEK)

            dayStringsSuperShort.add(DateUtils.getDayOfWeekString(weekday, DateUtils.LENGTH_SHORTEST))

            when (weekday) {
                Calendar.SATURDAY -> saturdayIndex = i
                Calendar.SUNDAY -> sundayIndex = i
            }
            weekdayOrder.add(weekday)
        }
    }

    fun firstWeeday(): Int {
        // weekStartOn of -1 or below counts as unset and falls back to the locale's first day of
        // week.
        return if (hasWeekStartsOn()) {
            getWeekStartsOn()
        } else {
            Calendar.getInstance().firstDayOfWeek
        }
    }

    fun weekNumberFirstWeekday(): Int {
        // With custom week numbers the week is anchored on the weekday of the configured start
        // day.
        return if (Preferences.get(context).customWeekNumbers) {
            val dayOfWeek = CalendarDay(Preferences.get(context).customWeekNumberStart)
            dayOfWeek.weekday()
        } else {
            Calendar.getInstance().firstDayOfWeek
        }
    }

    // returns the weekday name using the system locale
    fun stringForWeekDay(dayInt: Int): String {
        val day = CalendarDay().apply {
            // Uses the same 18 + id day offset in July 2015 as initWeekdayOrder, so each Calendar
            // weekday id lands on a date with that weekday, e.g. 1 gives Sunday the 19th.
            number = 18 + dayInt // 01.07.2015 is a Wednesday
            month = 7
            this.year = 2015
        }

        return SimpleDateFormat("EEEE").format(day.toDate())
    }


    /**
     * Returns the week number starting from 1 and using the locale user defined first day of the
     * week.
     */
    fun weekNumber(day: CalendarDay): Int {

        if (Preferences.get(context).customWeekNumbers) {
            // Custom numbering cycles through 1..weekCount counted from startDay; weekCount must
            // not be 0, or % throws ArithmeticException.
            val weekCount = Preferences.get(context).customWeekNumberWeeks
            val startDay = CalendarDay(Preferences.get(context).customWeekNumberStart)

            // On or after the start, e.g. weekCount 4 and a distance of 20 days gives 20 / 7 = 2,
            // then 2 % 4 + 1 = 3.
            return if (day.toDateInt() >= startDay.toDateInt()) {
                (dayDistance(startDay, day) / 7 % weekCount) + 1
            } else {
                // Before the start the count runs backwards: for weekCount 4, 1 day earlier gives
                // 4 - 0 = 4 and 8 days earlier gives 4 - (2 - 1) = 3.
                weekCount - (ceil(dayDistance(day, startDay) / 7.0).toInt() - 1) % weekCount
            }
        }

        // Calendar resolves set fields only when a field is read, so setting DATE before MONTH
        // does not clamp the day; WEEK_OF_YEAR follows the default locale's week rules.
        val calendar = Calendar.getInstance()
        calendar[Calendar.DATE] = day.number
        calendar[Calendar.MONTH] = day.month - 1
        calendar[Calendar.YEAR] = day.year
        return calendar[Calendar.WEEK_OF_YEAR]
    }

    fun hasWeekStartsOn(): Boolean {
        return Preferences.get(context).weekStartOn > -1
    }

    fun getWeekStartsOn(): Int {
        return Preferences.get(context).weekStartOn
    }

    // date format is ddM
    fun formatPdfHolidayDate(date: Date): String {
        return formatLocal(date, "ddM")
    }

    fun formatShortDateAndTime(date: Date): String {
        return "${dateFormat.format(date)} ${timeFormat.format(date)}"
    }

    fun formatAlertDateAndTime(alertDate: Date, event: Event): String {
        // Checked in order: a zero alert offset gives Now, an alert on the event's start day gives
        // Today or today-at, an alert the day before gives the Tomorrow variants, otherwise the
        // start date with time for timed events.
        if (event.alert() == 0.0) {
            return context.getString(app.zentalin.R.string.Now)
        }

        if (CalendarDay.fromDate(alertDate) == event.startDay()) {
            if (event.allDay()) {
                return context.getString(app.zentalin.R.string.Today)
            } else {
                var todayAt = context.getString(app.zentalin.R.string.today_at)
                // The resource's %s is filled by plain text replacement with the start time in the
                // cached timeFormat.
                todayAt = todayAt.replace("%s", formattedTime(TimeInterval(event.startTime()).toDate()))
                return todayAt
            }
        } else if (CalendarDay.fromDate(alertDate).calendarDayByAdding(1) == event.startDay()) {
            if (event.allDay()) {
                return context.getString(app.zentalin.R.string.Tomorrow)
            } else {
                var tomorrowAt = context.getString(app.zentalin.R.string.tomorrow_at)
                tomorrowAt = tomorrowAt.replace("%s", formattedTime(TimeInterval(event.startTime()).toDate()))

                return tomorrowAt
            }
        } else {
            val startDate = event.startDate(null)
            var dateText = dateFormat.format(startDate)
            if (!event.allDay()) {
                dateText += " " + timeFormat.format(startDate)
            }
            return dateText
        }

    }

    // returns the full month name
    fun formatMonthLong(day: CalendarDay): String {
        // Month.of throws DateTimeException outside 1..12; FULL_STANDALONE gives the form a month
        // name takes on its own, as in a heading.
        return Month.of(day.month).getDisplayName(TextStyle.FULL_STANDALONE, Locale.getDefault())
    }

    // date format is dd MM yyyy
    fun formatDayMonthYearShort(date: Date): String {
        return formatLocal(date, "dd MM yyyy")
    }

    // date format is d MMM
    fun formatDayMonthShort(date: Date): String {
        var short = formatLocal(date, "d MMM")
        // Drops one trailing period, e.g. '5 Sept.' becomes '5 Sept'.
        if (short.last() == '.') {
            short = short.dropLast(1)
        }
        return short
    }

    // date format is MMMM yyyy
    fun formatMonthYearLong(date: Date): String {
        return formatLocal(date, "MMMM yyyy")
    }

    // date format is d MMM yyyy
    fun formatDayMonthYearLong(date: Date): String {
        return formatLocal(date, "d MMM yyyy")
    }

    // returns the duration in days, hours and minutes, e.g. 1d 2h 30m
    fun formattedDurationDays(value: TimeInterval): String {

        var duration = ""
        // value is in seconds, so 172800 gives 2 whole days; the fraction of a day is truncated.
        val days = (value.value / 60 / 60 / 24).toInt()
        val hours = value.hourComponent
        val minutes = value.minuteComponent

        // Zero parts are omitted and the rest joined by single spaces; when every part is zero the
        // result is '0h'.
        if (days > 0) {
            duration = days.toString() + daysAbb
        }
        if (hours > 0) {
            if (duration.isNotEmpty()) {
                duration += " "
            }
            duration += hours.toString() + hoursAbb
        }
        if (minutes > 0) {
            if (duration.isNotEmpty()) {
                duration += " "
            }
            duration += minutes.toString() + minutesAbb
        }
        if (duration.isEmpty()) {
            duration = 0.toString() + hoursAbb
        }

        return duration
    }

    // returns the duration in hours
    fun formattedDurationHours(value: TimeInterval): String {

        var duration = ""
        val hours = value.hours
        val minutes = value.minuteComponent

        // Exactly Constants.HOURS_24_TIME_INTERVALL is printed as '24h' before the general hours
        // check.
        if (value.value == Constants.HOURS_24_TIME_INTERVALL) {
            duration = 24.toString() + hoursAbb
        } else if (hours > 0) {
            duration = hours.toString() + hoursAbb
        }
        if (minutes > 0) {
            if (duration.isNotEmpty()) {
                duration += " "
            }
            duration += minutes.toString() + minutesAbb
        }
        if (duration.isEmpty()) {
            duration = 0.toString() + hoursAbb
        }

        return duration
    }

    // returns a short version of a time format, e.g. 12:00 becomes 12, 12:13 remains unchanged. 24 hour time handled propery
    @JvmOverloads
    fun formattedTimeShort(time: TimeInterval, removeColon: Boolean = false): String {

        // Only 12-hour output is shortened; with use24Hours the text from
        // TimeInterval.formattedTime is returned unchanged.
        var text = time.formattedTime(context)

        if (!use24Hours) {

            // Drops whole-hour minutes, e.g. '10:00 PM' becomes '10 PM'; removeColon only enables
            // the marker shortening below, and only when minutes are not zero.
            text = text.replace(":00", "")
            if (removeColon && time.minuteComponent != 0) {
                // shorten the Chinese time of day markers
                if (text.startsWith("上午")) {
                    text = text.replace("上午", "上")
                } else if (text.startsWith("下午")) {
                    text = text.replace("下午", "下")
                }
            }
            // Removes '. ' before '.', so '10 a. m.' becomes '10 am.' and then '10 am'.
            if (text.contains(".")) {
                // remove . in am/pm symbol
                text = text.replace(". ", "")
                text = text.replace(".", "")
            }
        }
        return text
    }

    // returns the time format used by the system, e.g. '10:00 am' or '10.00'
    fun formattedTime(date: Date): String {
        // Follows the TimeFormat preference as of the last updateTimeFormat call.
        return timeFormat.format(date).toString()
    }

    // format: d MMM
    fun formatShortNoYear(day: Date): String {
        return formatLocal(day, "d MMM")
    }

    // Sep
    fun formatMonthShort(date: Date): String {
        // Default-locale abbreviation with periods removed, e.g. 'Sept.' becomes 'Sept'.
        return SimpleDateFormat("MMM").format(date).replace(".", "")
    }

    // September
    fun formatHeadlineDate(month: CalendarMonth): String {
        return Month.of(month.month).getDisplayName(TextStyle.FULL_STANDALONE, Locale.getDefault())
    }

    // Sep 2015
    fun formatHeadlineDateWithYear(month: CalendarMonth) = SimpleDateFormat("MMM yyyy").format(month.toDate(1)).replace(".", "")

    // 2015
    fun yearForDate(date: Date): Int {
        return CalendarDay.fromDate(date).year
    }

    // distance in days (inclusive) between start and end date
    fun daysInRange(start: Date, end: Date): Int {
        val startDay = CalendarDay.fromDate(start)
        val endDay = CalendarDay.fromDate(end)
        val startDateTime = LocalDate.of(startDay.year, startDay.month, startDay.number)
        val endDateTime = LocalDate.of(endDay.year, endDay.month, endDay.number)
        // Inclusive of both days, so the same start and end day gives 1.
        return ChronoUnit.DAYS.between(startDateTime, endDateTime).toInt() + 1
    }

    // format: start (year) to end (year)
    // d MMM year -> d MMM year
    // d MMM -> d MMM year
    fun formatReportHeadlineDate(start: Date, end: Date): String {
        // The end always shows the year; the start omits it and adds the weekday only when both
        // dates fall in the same year.
        var startFormat = "d MMM yyyy"
        val endFormat = formatLocal(end, startFormat)

        if (yearForDate(start) == yearForDate(end)) {
            startFormat = "EEE d MMM"
        }

        return formatLocal(start, startFormat) + " - " + endFormat
    }

    // format example: Mon 20 Jun
    fun formatFullNoYear(date: Date): String {
        return formatLocal(date, "EEE dd MMM")
    }

    fun formatWeekdayDayMonthYear(date: Date): String {
        return formatLocal(date, "EEE dd MMM yyyy")
    }

    // help function which formats a format and a given date to the appropriate text. Uses system locale to determine language.
    private fun formatLocal(date: Date, format: String): String {
        // getPatternInstance treats the string as a skeleton, so ICU picks the locale's field
        // order and separators, e.g. 'd MMM' may print month first. Entries are keyed only by that
        // string, so each keeps the default locale it was built with.
        var sdf = dateFormatIcuCache[format]
        if (sdf == null) {
            sdf = android.icu.text.DateFormat.getPatternInstance(format, Locale.getDefault())
            dateFormatIcuCache[format] = sdf
        }
        return sdf.format(date)
    }

    // converts an time interval to the appropriate duration string. e.g. 1 day ahead.
    fun titleForAlarm(interval: TimeInterval?): String = titleForAlarm(interval?.value)

    // converts an time interval to the appropriate duration string. e.g. 1 day ahead.
    fun titleForAlarm(intervalValue: Double?): String {

        // null and -1.0 both mean no alarm and give None.
        return if (intervalValue != null && intervalValue != -1.0) {
            val interval = TimeInterval(intervalValue)
            val title: String
            var beforeString = context.resources.getString(app.zentalin.R.string.before)

            when {
                interval.value == 0.0 -> {
                    title = context.resources.getString(app.zentalin.R.string.at_time_of_event)
                    // A zero offset uses the title alone, because '%s' passes it through the final
                    // format unchanged.
                    beforeString = "%s"
                }
                // Weeks are tested before days, so an offset of exactly 14 days reads as 2 weeks
                // rather than 14 days; fractional seconds are dropped by toInt before the modulo.
                interval.value >= TimeInterval().addDays(7).value && interval.value.toInt() % TimeInterval().addDays(7).value.toInt() == 0 -> {
                    val weekCount = interval.days / 7
                    if (weekCount == 1) {
                        title = context.resources.getString(app.zentalin.R.string._1_week)
                    } else {
                        val heureText = context.resources.getString(app.zentalin.R.string.i_weeks)
                        title = String.format(heureText, weekCount)
                    }
                }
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
                    // Reached when the offset is not a whole number of hours; 1 minute or less
                    // uses the singular text.
                    val minutes = interval.minutes
                    if (minutes <= 1) {
                        title = context.resources.getString(app.zentalin.R.string._1_minute)
                    } else if (minutes >= 60) {
                        // For 60 or more minutes the text comes from formattedDurationDays;
                        // String.format ignores the extra minutes argument when that text has no
                        // placeholder.
                        title = String.format(formattedDurationDays(TimeInterval().addMinutes(minutes)), minutes)
                    } else {
                        val minutesText = context.resources.getString(app.zentalin.R.string.i_minutes)

                        title = String.format(minutesText, minutes)
                    }
                }
            }

            // Wraps the title in the localized before template, except in the zero case.
            String.format(beforeString, title)
        } else {
            context.resources.getString(app.zentalin.R.string.None)
        }
    }

    fun hourForDate(date: Date): Int {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar[Calendar.HOUR_OF_DAY]
    }

    fun minuteForDate(date: Date): Int {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar[Calendar.MINUTE]
    }

    // Sorts the events as specified by the user via the settigns
    fun sort(entries: MutableList<Event>): List<Event> {

        // Sorts in place and returns the same list. Keys in order: event type, start day, template
        // order (shifts only, if enabled), all-day before timed, start time,
        // ZENTALIN_CALENDAR_ID first among all-day events, then title ignoring case.
        entries.sortWith(Comparator<Event> { lRaw, rRaw ->

            val l = lRaw as Event
            val r = rRaw as Event

            // sortWith is stable, so events equal on every key keep input order. For shifts with
            // sortEventsByTemplate on, the template comparison decides alone, and a tie there ends
            // at 0 without reaching the later keys.
            if (l.eventType() != r.eventType()) {
                // compare event type ordering
                l.eventType().value.compareTo(r.eventType().value)
            } else if (l.startDay() != r.startDay()) {
                // compare start date
                l.startDay().toDateInt().compareTo(r.startDay().toDateInt())
            } else if (l.eventType() == EventType.shift && Preferences.get(context).sortEventsByTemplate) {
                //compare template order
                l.template().sortOrder().compareTo(r.template().sortOrder())
            } else if (l.allDay() != r.allDay()) {
                if (l.allDay()) {
                    -1
                } else {
                    1
                }
            } else if (!l.allDay() && l.startTime() != r.startTime()) {

                // Only timed events compare start times; timed events with equal times go on to
                // the title comparison.
                if (l.startTime() < r.startTime()) {
                    -1
                } else {
                    1
                }
            } else if (l.allDay() && r.allDay() && l.calendarId() != r.calendarId() &&
                (l.calendarId() == Constants.ZENTALIN_CALENDAR_ID || r.calendarId() == Constants.ZENTALIN_CALENDAR_ID)) {
                // put zentalin all day events first
                if (l.calendarId() == Constants.ZENTALIN_CALENDAR_ID) {
                    -1
                } else {
                    1
                }

            } else {
                l.title().lowercase(Locale.getDefault())
                    .compareTo(r.title().lowercase(Locale.getDefault()))
            }

        })

        return entries
    }

    fun serializeDate(date: Date?): String {
        // A null date throws NullPointerException at !!.
        return serializeFormat.format(date!!)
    }

    fun deserializeDate(date: String?): Date? {
        // Returns null for null input and for text that does not parse, logging the parse error.
        try {
            return date?.let {
                serializeFormat.parse(it)
            }
        } catch (e: ParseException) {
            Log.e("deserializeDate error for " + date, e)
        }
        return null
    }

    // Format: 3 SEP - 5 OCT 2015
    fun formatMonthWidgetHeadline(startDay: CalendarDay, endDay: CalendarDay): String {
        // The year is added to the end only when endDay's year differs from the current year; the
        // start never shows it.
        val today = CalendarDay.fromDate(Date())
        val startMonth = formatMonthShort(startDay.toDate())
        val endMonth = formatMonthShort(endDay.toDate())

        var format = "d MMM"
        if (endDay.year != today.year) {
            // add year
            format += " yyyy"
        }

        var startText = formatLocal(startDay.toDate(), "d MMM")
        // Format: 3 Sep -> 3 SEP
        startText = startText.replace(startMonth + ".", startMonth.replace(".", ""))
        // Because formatMonthShort strips periods, the replace above turns 'Sep.' into 'Sep'
        // before this uppercases it with Locale.ROOT to 'SEP'; if ICU abbreviates the month
        // differently, neither replace matches and the text stays as formatted.
        startText = startText.replace(startMonth, startMonth.uppercase(Locale.ROOT))

        var endText = formatLocal(endDay.toDate(), format)
        // remove . in Sep. -> Sep

        // Format: 3 Sep -> 3 SEP
        endText = endText.replace(endMonth + ".", endMonth.replace(".", ""))
        endText = endText.replace(endMonth, endMonth.uppercase(Locale.ROOT))

        return "$startText - $endText"
    }
}
