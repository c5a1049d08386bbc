/*
 * Works out report periods and helpers for report configuration, shared app-wide as a per-Context
 * singleton. The range methods start from a seed range one period long and shift it by whole
 * periods until CalUtil.isDateInRange stops answering -1 or 1. getReportRangeDates chooses the
 * seed and period from the ReportRangeConfig that setReportRangeConfig stores as JSON in
 * Preferences. The rest serializes report configs with kotlinx JSON, builds config intents and
 * localized labels, orders extra pays by effective value, and converts between decimal hours and
 * seconds.
 */
package app.zentalin.util

import android.content.Context
import android.content.Intent
import app.zentalin.Constants
import app.zentalin.R
import app.zentalin.dateAtEndOfMonth
import app.zentalin.dateByAddingDays
import app.zentalin.dateByAddingMonths
import app.zentalin.dateByAddingTimeInterval
import app.zentalin.dateByAddingYears
import app.zentalin.db.RealmDatabase
import app.zentalin.db.Report
import app.zentalin.model.CalendarDay
import app.zentalin.reports.CountReportConfigActivity
import app.zentalin.reports.EarningsReportConfigActivity
import app.zentalin.reports.HoursReportConfigActivity
import app.zentalin.reports.OvertimeReportConfigActivity
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Date

/**
 * The companion's SingletonHolder builds the single instance from the first Context it is given;
 * every method that uses this.context reads from that Context.
 */
class ReportUtil private constructor(private var context: Context) {

    /**
     * Finds the one-year window, in line with rangeStart's day and month, that holds testDate.
     * Example: a seed of 1 March 2017 and a test date in June 2020 moves forward three years and
     * returns 1 March 2020 to one minute before 1 March 2021.
     */
    fun yearRangeForDate(testDate: Date, rangeStart: Date) : List<Date> {

        var rangeStart = rangeStart
        // Subtracting one minute keeps the end just before the next range's start, so neighbouring
        // ranges do not share a boundary instant.
        var rangeEnd = rangeStart.dateByAddingYears(1).dateByAddingTimeInterval(TimeInterval().addMinutes(-1))

        var abort = false
        var safety = 0

        while (!abort) {
            // -1: date lies before the range, 1: date lies after the range
            val result = CalUtil.get(this.context).isDateInRange(
                testDate,
                rangeStart,
                rangeEnd
            )
            when(result) {
                -1 -> {
                    // Start and end shift together, so the window keeps its one-year length on
                    // each step.
                    rangeStart = rangeStart.dateByAddingYears(-1)
                    rangeEnd = rangeEnd.dateByAddingYears(-1)
                }
                1 -> {
                    rangeStart = rangeStart.dateByAddingYears(1)
                    rangeEnd = rangeEnd.dateByAddingYears(1)
                }
                else -> {
                    // Any answer other than -1 or 1 means testDate lies inside the current window.
                    abort = true
                }
            }
            // This caps the search at about ten thousand shifts. After the cap, the last window
            // tried is returned whether or not it holds testDate.
            if (safety++ > 10000) {
                // abort when range not found
                abort = true
            }
        }

        return listOf(rangeStart, rangeEnd)

    }

    /**
     * Same stepping search as yearRangeForDate, but the window is `days` long. A days value of
     * zero leaves the window unable to move, so the loop runs until the safety cap.
     */
    fun daysRangeForDate(testDate: Date, rangeStart: Date, days: Int): List<Date> {
        var rangeStart = rangeStart
        var rangeEnd = rangeStart.dateByAddingDays(days).dateByAddingTimeInterval(TimeInterval().addMinutes(-1))

        var abort = false
        var safety = 0

        while (!abort) {
            // -1: date lies before the range, 1: date lies after the range
            val result = CalUtil.get(this.context).isDateInRange(
                testDate,
                rangeStart,
                rangeEnd
            )
            when(result) {
                -1 -> {
                    rangeStart = rangeStart.dateByAddingDays(-days)
                    rangeEnd = rangeEnd.dateByAddingDays(-days)
                }
                1 -> {
                    rangeStart = rangeStart.dateByAddingDays(days)
                    rangeEnd = rangeEnd.dateByAddingDays(days)
                }
                else -> {
                    abort = true
                }
            }
            if (safety++ > 10000) {
                // abort when range not found
                abort = true
            }
        }

        // Returns [start, end], with end one minute before start + days.
        return arrayListOf(rangeStart, rangeEnd)
    }

    /**
     * The range runs one month minus one minute from startDate. When monthDay is 28, the end is
     * also passed through dateAtEndOfMonth.
     */
    fun endDateForMonthRange(startDate: Date, monthDay: Int): Date {
        var endDate = Date(startDate.time).dateByAddingMonths(1).dateByAddingTimeInterval(TimeInterval().addMinutes(-1))
        if (monthDay==28) endDate = endDate.dateAtEndOfMonth()

        return endDate
    }

    /**
     * Puts a month range's start on the right day: monthDay 28 is passed through dateAtEndOfMonth,
     * and any other value keeps startDate unchanged.
     */
    fun startDateForMonthRange(startDate: Date, monthDay: Int): Date {
        var startDate = startDate
        if (monthDay==28) startDate = startDate.dateAtEndOfMonth()

        return startDate
    }

    /**
     * Seeds the search with monthDay in today's month and year, then moves one month at a time
     * toward testDate.
     */
    fun monthRangeForDate(testDate: Date, monthDay: Int): List<Date> {

        // Other CalendarDay fields come from testDate, but day, month and year are overwritten, so
        // the seed always starts in the current month.
        val todayCalendarDay = CalendarDay.fromDate(Date())

        val rangeStartCalendarDay = CalendarDay.fromDate(testDate)
        rangeStartCalendarDay.number = monthDay
        rangeStartCalendarDay.month = todayCalendarDay.month
        rangeStartCalendarDay.year = todayCalendarDay.year


        var rangeStart = startDateForMonthRange(rangeStartCalendarDay.toDate(), monthDay)
        var rangeEnd = endDateForMonthRange(rangeStart, monthDay)

        var abort = false
        var safety = 0

        while (!abort) {
            // -1: date lies before the range, 1: date lies after the range
            val result = CalUtil.get(this.context).isDateInRange(
                testDate,
                rangeStart,
                rangeEnd
            )
            when(result) {
                -1 -> {
                    // The start is shifted and then normalized again, and the end is rebuilt from
                    // the new start rather than shifted. Months differ in length, so the end has
                    // to be recomputed each time.
                    rangeStart = startDateForMonthRange(rangeStart.dateByAddingMonths(-1), monthDay)
                    rangeEnd = endDateForMonthRange(rangeStart, monthDay)
                }
                1 -> {
                    rangeStart = startDateForMonthRange(rangeStart.dateByAddingMonths(1), monthDay)
                    rangeEnd = endDateForMonthRange(rangeStart, monthDay)
                }
                else -> {
                    abort = true
                }
            }
            if (safety++ > 10000) {
                // abort when range not found
                abort = true
            }
        }

        return listOf(rangeStart, rangeEnd)

    }

    /**
     * Gives the configured period length as [days, months, years]; only the field for the selected
     * range type is non-zero. The when has no else branch, so an unlisted type returns [0, 0, 0].
     */
    fun getReportRangeDayMonthYearDistance(): List<Int> {

        val report = getReportRangeConfig()

        var day = 0
        var month = 0
        var year = 0

        when (report.typeValue()) {
            ReportRange.CUSTOM -> {
                val startDay = report.customStartDayValue(this.context)
                // The end day is moved forward one before measuring, so the distance includes the
                // end day. For example, days 1 to 10 measure up to day 11.
                val endDay = report.customEndDayValue(this.context).calendarDayByAdding(1)
                day = this.context.calUtil().dayDistance(startDay, endDay)
            }
            ReportRange.WEEK -> day = 7
            ReportRange.TWO_WEEKS -> day = 14
            ReportRange.MONTH -> month = 1
            ReportRange.YEAR -> year = 1
        }

        return listOf(day, month, year)
    }

    /**
     * Returns [start, end] of the report period holding date. The config is read through
     * this.context, while its day values are resolved with the context argument. If no branch
     * matches, the list stays empty.
     */
    fun getReportRangeDates(date: Date, context: Context): List<Date> {

        var reportDates = listOf<Date>()

        val report = getReportRangeConfig()

        when (report.typeValue()) {
            ReportRange.CUSTOM -> {
                val startDay = report.customStartDayValue(context)
                val endDay = report.customEndDayValue(context).calendarDayByAdding(1)
                val days = context.calUtil().dayDistance(startDay, endDay)
                reportDates = daysRangeForDate(date, startDay.toDate(), days)
            }
            ReportRange.WEEK -> {
                // The weekday value is used as a day number in January 2017, which anchors the
                // weekly cycle; daysRangeForDate then steps from there in blocks of seven days.
                val rangeStartCalendarDay = CalendarDay()
                rangeStartCalendarDay.number = report.weekWeekdayValue(context)
                rangeStartCalendarDay.month = 1
                rangeStartCalendarDay.year = 2017
                reportDates = daysRangeForDate(date, rangeStartCalendarDay.toDate(), 7)
            }
            ReportRange.TWO_WEEKS -> {
                val rangeStartCalendarDay = CalendarDay()
                // The week number adds 0 or more whole weeks to the anchor day. This selects which
                // of the two weeks in a 14-day cycle starts the range.
                val addDays = report.twoWeeksWeekNumberValue()*7
                val weekday = report.twoWeeksWeekdayValue(context)
                rangeStartCalendarDay.number = addDays+weekday
                rangeStartCalendarDay.month = 1
                rangeStartCalendarDay.year = 2017
                reportDates = daysRangeForDate(date, rangeStartCalendarDay.toDate(), 14)
            }
            ReportRange.MONTH -> {
                val monthDay = report.monthDayValue()
                reportDates = monthRangeForDate(date, monthDay)
            }
            ReportRange.YEAR -> {
                val yearDay = report.yearDayValue()
                val yearMonth = report.yearMonthValue()
                // The configured day and month in 2017 anchor the yearly cycle; yearRangeForDate
                // then shifts it year by year.
                val rangeStartCalendarDay = CalendarDay()
                rangeStartCalendarDay.number = yearDay
                rangeStartCalendarDay.month = yearMonth
                rangeStartCalendarDay.year = 2017
                reportDates = yearRangeForDate(date, rangeStartCalendarDay.toDate())
            }
        }

        return reportDates
    }

    /**
     * Always returns a new default TimeInterval.
     */
    fun getReportTime(): TimeInterval {
        // default get report of date
        return TimeInterval()
    }

    /**
     * Chooses the config activity that matches the report's type. For any other type the Intent
     * has no target component, but it still carries the report's UUID.
     */
    fun createReportConfigIntent(report: Report): Intent {
        val type = ReportType.fromString(report.type())

        var intent = Intent()

        when (type) {
            ReportType.count -> {
                intent = Intent(this.context, CountReportConfigActivity::class.java)
            }
            ReportType.hours -> {
                intent = Intent(this.context, HoursReportConfigActivity::class.java)
            }
            ReportType.earnings -> {
                intent = Intent(this.context, EarningsReportConfigActivity::class.java)
            }
            ReportType.overtime -> {
                intent = Intent(this.context, OvertimeReportConfigActivity::class.java)
            }
            else -> {}
        }

        intent.putExtra("reportUUID", report.uuid())

        return intent
    }

    /**
     * Maps a report type to its localized heading, or an empty string if no branch matches.
     */
    fun titleForReport(type: ReportType): String {
        var title = ""
        when (type) {
            ReportType.count -> {
                title = this.context.getString(R.string.count_shifts)
            }
            ReportType.hours -> {
                title = this.context.getString(R.string.hours_per_shift)
            }
            ReportType.earnings -> {
                title = this.context.getString(R.string.Earnings)
            }
            ReportType.overtime -> {
                title = this.context.getString(R.string.Overtime)
            }
        }
        return title
    }

    /**
     * The four encoders use the default Json instance. Their output is meant to be read back by
     * the decoders below.
     */
    fun encodeCountReportConfig(config: CountReportConfig): String {
        return Json.encodeToString(config)
    }

    fun encodeOvertimeReportConfig(config: OvertimeReportConfig): String {
        return Json.encodeToString(config)
    }

    fun encodeHoursReportConfig(config: HoursReportConfig): String {
        return Json.encodeToString(config)
    }

    fun encodeEarningsReportConfig(config: EarningsReportConfig): String {
        return Json.encodeToString(config)
    }

    fun decodeCountReportConfig(string: String): CountReportConfig {
        // ignoreUnknownKeys lets stored JSON that has fields missing from the config class still
        // decode. Each decoder builds its own Json instance on every call.
        val json = Json { ignoreUnknownKeys = true }
        return json.decodeFromString<CountReportConfig>(string)
    }

    fun decodeOvertimeReportConfig(string: String): OvertimeReportConfig {
        val json = Json { ignoreUnknownKeys = true }
        return json.decodeFromString<OvertimeReportConfig>(string)
    }

    fun decodeHoursReportConfig(string: String): HoursReportConfig {
        val json = Json { ignoreUnknownKeys = true }
        return json.decodeFromString<HoursReportConfig>(string)
    }

    fun decodeEarningsReportConfig(string: String): EarningsReportConfig {
        val json = Json { ignoreUnknownKeys = true }
        return json.decodeFromString<EarningsReportConfig>(string)
    }

    /**
     * Saves the range and then broadcasts the change. The save comes first, so any receiver that
     * reloads the range reads the new value.
     */
    fun setReportRangeConfig(config: ReportRangeConfig, context: Context) {
        val jsonString = Json.encodeToString(config)

        Preferences.get(context).reportRange = jsonString

        // notify listeners about changed report range
        context.sendBroadcast(Intent(Constants.NOTIFICATION_REPORTS_RANGE_CHANGED))
    }

    /**
     * A missing or empty preference gives a default ReportRangeConfig. Stored JSON is decoded with
     * the default Json, so its keys must match ReportRangeConfig's fields.
     */
    fun getReportRangeConfig(): ReportRangeConfig {
        val jsonString = Preferences.get(this.context).reportRange
        if (jsonString.isNullOrEmpty()) {
            return ReportRangeConfig()
        }
        return Json.decodeFromString<ReportRangeConfig>(jsonString)
    }

    /**
     * Sorts the extra pays for the config's current payment frequency, then writes the list back
     * for that frequency.
     */
    fun sortExtraPays(config: EarningsReportConfig) {
        val paymentFrequency = config.paymentFrequencyValue()
        val extraPays = config.extraPayConfigValue(paymentFrequency)
        val wage = config.wage(paymentFrequency)

        // per-shift pays are ordered against other wage types by wage type value,
        // all others by amount (largest first), then by creation date
        extraPays.sortWith { o1, o2 ->
            if ((o1.wageType() == WageType.PER_SHIFT || o2.wageType() == WageType.PER_SHIFT) && (o1.wageType() != o2.wageType())) {
                // When exactly one of the two pays is PER_SHIFT, the order comes from the numeric
                // wage-type values alone and amounts are ignored.
                return@sortWith o1.wageType().value.compareTo(o2.wageType().value)
            } else {
                var o1val = o1.amountValue()
                var o2val = o2.amountValue()

                // calculate percentage price
                if (o1.wageType() == WageType.PERCENT) { o1val = o1.amountValue() * wage / 100 }
                if (o2.wageType() == WageType.PERCENT) { o2val = o2.amountValue() * wage / 100 }

                // Negative when o1 is larger, so higher effective amounts come first.
                val result = if (o1val > o2val) {
                    -1
                } else if (o2val > o1val) {
                    1
                } else {
                    0
                }

                // On equal amounts, the pay with the smaller creation value sorts first.
                if (result == 0) {
                    if (o1.createdValue() > o2.createdValue()) {
                        1
                    } else if (o1.createdValue() < o2.createdValue()) {
                        -1
                    } else {
                        result
                    }
                } else {
                    result
                }
            }
        }

        config.updateExtraPayConfigValue(paymentFrequency, extraPays)
    }

    /**
     * Parses the string as a Double and returns the Double's text, so "5400" gives "1.5". Text
     * that is not numeric throws NumberFormatException.
     */
    fun convertSexagesimalToDecimalStringRounded(value: String): String {
        return this.convertSexagesimalToDecimalRounded(value.toDouble()).toString()
    }

    /**
     * Divides by 60 twice and rounds to two decimals with HALF_DOWN after each division. Example:
     * 5400 gives 90.00 and then 1.50. Because the middle value is rounded, 100 gives 1.67 and then
     * 0.03.
     */
    fun convertSexagesimalToDecimalRounded(value: Double): Double {
        // Building the BigDecimal from the Double's text keeps decimals such as 0.1 exact rather
        // than taking the binary expansion.
        val first = BigDecimal(value.toString())
        val second = BigDecimal(60)
        val converted = first.divide(second, 2, RoundingMode.HALF_DOWN)
        val converted2 = converted.divide(second, 2, RoundingMode.HALF_DOWN)
        return converted2.toDouble()
    }

    fun convertDecimalToSexagesimalStringRounded(value: String): String {
        return this.convertDecimalToSexagesimalRounded(value.toDouble()).toString()
    }

    /**
     * Multiplies by 60 and rounds to whole units, then multiplies by 60 again. Example: 1.5 gives
     * 90 and then 5400.0; 0.0125 gives 0.75, which rounds to 1 and then becomes 60.0.
     */
    fun convertDecimalToSexagesimalRounded(value: Double): Double {
        val first = BigDecimal(value.toString())
        val second = BigDecimal(60)
        // rounded to whole minutes before converting to seconds
        val converted = first.multiply(second).setScale(0, RoundingMode.HALF_DOWN)
        val converted2 = converted.multiply(second)
        val doubleValue = converted2.toDouble()
        return doubleValue
    }

    /**
     * Unrounded form: multiplies by 3600, so 1.5 gives 5400.0 and 0.01 gives 36.0.
     */
    fun convertDecimalToSexagesimal(value: Double): Double {
        val first = BigDecimal(value.toString())
        val second = BigDecimal(60)
        val converted = first.multiply(second)
        val converted2 = converted.multiply(second)
        val doubleValue = converted2.toDouble()
        return doubleValue
    }

    /**
     * Parses and formats like the rounded string variant, without any rounding.
     */
    fun convertDecimalToSexagesimalString(value: String): String {
        return this.convertDecimalToSexagesimal(value.toDouble()).toString()
    }

    /**
     * Gives the localized label for each extra-pay condition, or an empty string if no branch
     * matches.
     */
    fun extraPayConditionTitle(condition: ExtraPayCondition): String {
        var conditionName = ""
        when (condition) {
            ExtraPayCondition.HOLIDAYS -> { conditionName = this.context.getString(R.string.Holiday) }
            ExtraPayCondition.WEEKDAYS -> { conditionName = this.context.getString(R.string.Weekday) }
            ExtraPayCondition.TIME -> { conditionName = this.context.getString(R.string.Time) }
            ExtraPayCondition.DATE -> { conditionName = this.context.getString(R.string.Date) }
            ExtraPayCondition.SHIFT -> { conditionName = this.context.getString(R.string.Shift) }
            ExtraPayCondition.OVERTIME -> { conditionName = this.context.getString(R.string.Overtime) }
        }
        return conditionName
    }

    /**
     * Builds readable text from the condition's stored values. Cases that have no values, or are
     * not handled, give an empty string.
     */
    fun extraPayConditionDescription(condition: ExtraPayCondition, config: List<String>): String {
        var conditionDescription = ""
        when (condition) {
            ExtraPayCondition.HOLIDAYS -> {
                config.forEach {
                    // "*" stands for any holiday; any other entry is looked up by HolidayUtil as a
                    // holiday name.
                    val holidayName: String = if (it == "*") {
                        this.context.getString(R.string.any_holiday)
                    } else {
                        HolidayUtil.get(this.context).getHolidayName(it)
                    }

                    if (conditionDescription.isNotEmpty()) {
                        conditionDescription += ", "
                    }

                    conditionDescription += holidayName
                }
            }
            ExtraPayCondition.WEEKDAYS -> {
                config.forEach {
                    if (conditionDescription.isNotEmpty()) {
                        conditionDescription += ", "
                    }

                    // Each entry must parse as an Int weekday number for CalUtil; other text
                    // throws NumberFormatException.
                    val weekdayString = CalUtil.get(this.context).stringForWeekDay(it.toInt())
                    conditionDescription += weekdayString
                }
            }
            ExtraPayCondition.TIME -> {
                config.forEach {
                    // Entries are parsed as Doubles into TimeIntervals. The first is prefixed with
                    // the localized "Between", and later ones are joined with " - ", giving text
                    // such as "Between 08:00 - 17:00".
                    val interval = TimeInterval(it.toDouble())
                    val formattedTime = interval.formattedTime(this.context)

                    if (conditionDescription.isNotEmpty()) {
                        conditionDescription += " - "
                    } else {
                        conditionDescription += this.context.getString(R.string.Between) + " "
                    }

                    conditionDescription += formattedTime
                }
            }
            ExtraPayCondition.DATE -> {
                // Only the first two entries are used, as start and end day numbers. With fewer
                // than two entries, the result is an empty string.
                if (config.size > 1) {
                    val startNumber = config[0].toInt()
                    val endNumber = config[1].toInt()
                    val startDay = CalendarDay(startNumber)
                    val endDay = CalendarDay(endNumber)

                    val startText = startDay.formattedDate()
                    val endText = endDay.formattedDate()

                    // show a single date when start and end are the same day
                    if (startNumber != endNumber) {
                        return "$startText - $endText"
                    } else {
                        return startText
                    }

                }
            }
            ExtraPayCondition.SHIFT -> {
                // Only templates that findTemplatesByUuid returns are listed. Their titles are
                // joined with commas in the order they are returned.
                RealmDatabase(this.context).findTemplatesByUuid(config).forEach {
                    if (conditionDescription.isNotEmpty()) {
                        conditionDescription += ", "
                    }

                    conditionDescription += it.title()
                }
            }
            else -> {}
        }
        return conditionDescription
    }

    /**
     * A currency symbol set on the config takes precedence. Otherwise the currency symbol of the
     * default locale's currency format is used.
     */
    fun currencySymbol(config: EarningsReportConfig): String {

        if (config.currencySymbol != null) {
            return config.currencySymbol!!
        }
        val decimalFormat = NumberFormat.getCurrencyInstance() as DecimalFormat
        val decimalFormatSymbols = decimalFormat.decimalFormatSymbols

        return decimalFormatSymbols.currencySymbol
    }
    
    companion object: SingletonHolder<ReportUtil, Context>({ ReportUtil(it) })
}
