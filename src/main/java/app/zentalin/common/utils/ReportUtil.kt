/*
 * Converts report settings between objects and JSON, builds display text for extra-pay conditions
 * and works out the report period that contains a given date. The range settings are read again
 * from Preferences each time reportRangeConfig is accessed. getReportRangeDates picks
 * daysRangeForDate, monthRangeForDate or yearRangeForDate from them. Each of those slides a
 * fixed-length window forward or back from an anchor until CalUtil.isDateInRange places the date
 * inside it. setReportRangeConfig stores new settings and broadcasts the change. The class also
 * converts between decimal hours and seconds, orders extra pays and maps report types to config
 * screens and titles.
 */
package app.zentalin.common.utils

import android.content.Context
import android.content.Intent
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.extensions.*
import app.zentalin.reports.domain.Report
import app.zentalin.reports.ui.CountReportConfigActivity
import app.zentalin.reports.ui.EarningsReportConfigActivity
import app.zentalin.reports.ui.HoursReportConfigActivity
import app.zentalin.reports.ui.OvertimeReportConfigActivity
import app.zentalin.templates.domain.Template
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Date
import kotlinx.serialization.json.Json

class ReportUtil (private val context: Context) {

    companion object: SingletonHolder<ReportUtil, Context>(::ReportUtil)

    /**
     * Returns a new TimeInterval on every read, so callers never share or mutate a common
     * instance.
     */
    val reportTime: TimeInterval
        get() = TimeInterval()

    // Config
    //--------------------------------------------------------------

    val reportRangeConfig: ReportRangeConfig
        get() {
            // Nothing is cached, so a value written by setReportRangeConfig is seen on the next
            // read. A missing or empty stored string falls back to a default-constructed config.
            val configString = Preferences.get(context).reportRange
            if (configString == null || configString.isEmpty()) {
                return ReportRangeConfig()
            }
            // This uses the default Json, which rejects unknown keys, unlike the per-report
            // decoders below. A malformed stored string throws here.
            return Json.decodeFromString(ReportRangeConfig.serializer(), configString)
        }

    // Encode / Decode
    //--------------------------------------------------------------

    fun encodeHoursReportConfig(config: HoursReportConfig): String {
        return Json.encodeToString(HoursReportConfig.serializer(), config)
    }

    /**
     * Each decoder builds a Json with ignoreUnknownKeys so that stored strings holding fields the
     * class lacks still decode. The encoders use the default Json, so decoding what they produce
     * never meets unknown keys.
     */
    fun decodeHoursReportConfig(configString: String): HoursReportConfig {
        val json = kotlinx.serialization.json.Json {
            ignoreUnknownKeys = true
        }
        return json.decodeFromString(HoursReportConfig.serializer(), configString)
    }

    fun encodeEarningsReportConfig(config: EarningsReportConfig): String {
        return Json.encodeToString(EarningsReportConfig.serializer(), config)
    }

    fun decodeEarningsReportConfig(configString: String): EarningsReportConfig {
        val json = Json {
            ignoreUnknownKeys = true
        }
        return json.decodeFromString(EarningsReportConfig.serializer(), configString)
    }

    fun encodeCountReportConfig(config: CountReportConfig): String {
        return Json.encodeToString(CountReportConfig.serializer(), config)
    }

    fun decodeCountReportConfig(configString: String): CountReportConfig {
        val json = Json {
            ignoreUnknownKeys = true
        }
        return json.decodeFromString(CountReportConfig.serializer(), configString)
    }

    fun encodeOvertimeReportConfig(config: OvertimeReportConfig): String {
        return Json.encodeToString(OvertimeReportConfig.serializer(), config)
    }

    fun decodeOvertimeReportConfig(configString: String): OvertimeReportConfig {
        val json = Json {
            ignoreUnknownKeys = true
        }
        return json.decodeFromString(OvertimeReportConfig.serializer(), configString)
    }

    // Conditions
    //--------------------------------------------------------------

    fun extraPayConditionTitle(condition: ExtraPayCondition): String {
        return when (condition) {
            ExtraPayCondition.HOLIDAYS -> context.getString(R.string.Holiday)
            ExtraPayCondition.WEEKDAYS -> context.getString(R.string.Weekday)
            ExtraPayCondition.TIME -> context.getString(R.string.Time)
            ExtraPayCondition.DATE -> context.getString(R.string.Date)
            ExtraPayCondition.SHIFT -> context.getString(R.string.Shift)
            ExtraPayCondition.OVERTIME -> context.getString(R.string.Overtime)
        }
    }

    /**
     * The meaning of config depends on the condition: holiday ids, weekday numbers, times in a
     * form TimeInterval accepts as a double, or two day numbers. For SHIFT, config is ignored and
     * the template titles are joined instead. Conditions that match nothing yield an empty string.
     */
    fun extraPayConditionDescription(condition: ExtraPayCondition,
                                     config: List<String>,
                                     overtimeConfig: EarningsExtraPayOvertimeConfig?,
                                     templates: List<Template>): String {
        var result = ""
        when (condition) {
            ExtraPayCondition.HOLIDAYS -> {
                config.forEach {
                    // The entry "*" stands for any holiday and gets a generic label instead of a
                    // lookup.
                    val name = if (it == "*") context.getString(R.string.any_holiday) else HolidayUtil.get(context).getHolidayName(it)
                    if (result.isNotEmpty()) { result += ", " }
                    result += name
                }
            }
            ExtraPayCondition.WEEKDAYS -> {
                config.forEach {
                    // Each weekday entry must parse as an Int, or this throws
                    // NumberFormatException.
                    val day = it.toInt()
                    val date = CalUtil.get(context).stringForWeekDay(day)
                    if (result.isNotEmpty()) { result += ", " }
                    result += date
                }
            }
            ExtraPayCondition.TIME -> {
                config.forEach {
                    // The first time gets the "Between" prefix and each later one is appended
                    // after " - ". Two entries therefore read "Between <first> - <second>".
                    var time = if (result.isNotEmpty()) result + " - " else context.getString(R.string.Between) + " "
                    time += TimeInterval(it.toDouble()).formattedTime(context)
                    result = time
                }
            }
            ExtraPayCondition.DATE -> {
                // Fewer than two entries leave the description empty. When both day numbers are
                // equal, only one date is shown.
                if (config.size > 1) {
                    val startDateNumber = config[0].toInt()
                    val endDateNumber = config[1].toInt()
                    val startDate = CalendarDay(startDateNumber).formattedDate()
                    val endDate = CalendarDay(endDateNumber).formattedDate()
                    result = if (startDateNumber != endDateNumber) {
                        "$startDate - $endDate"
                    } else {
                        startDate
                    }
                }
            }
            ExtraPayCondition.SHIFT -> {
                templates.forEach {
                    if (result.isNotEmpty()) { result += ", " }
                    result += it.title
                }
            }
            ExtraPayCondition.OVERTIME -> {
                // A null overtime config counts as range 0 and hours "0". Any range other than
                // PER_SHIFT.value is labelled weekly.
                val range = overtimeConfig?.range ?: 0

                val rangeString = if (range == OvertimePayRange.PER_SHIFT.value) context.getString(R.string.per_shift) else context.getString(R.string.report_overtime_weekly)
                result = rangeString + " " + ViewUtil.get(context).formatDuration(
                    ReportHoursResultFormat.TYPE_DECIMAL, (overtimeConfig?.hours ?: "0").toDouble())
            }
        }

        return result
    }

    // Date ranges
    //--------------------------------------------------------------

    fun yearRangeForDate(date: Date, startDate: Date): List<Date> {

        var loops = false
        var start = startDate
        var end = start.dateByAddingYears(1).dateByAddingTimeInterval(TimeInterval().addMinutes(-1))

        var count = 0
        while (!loops) {

            val result = CalUtil.get(context).isDateInRange(date, start, end)
            if (result == -1) {
                start = start.dateByAddingYears(-1)
                end = end.dateByAddingYears(-1)
            } else if (result == 1) {
                start = start.dateByAddingYears(1)
                end = end.dateByAddingYears(1)
            } else {
                break
            }

            if (count > 10000) {
                break
            }
            count++
        }

        return listOf(start, end)
    }

    /**
     * The same sliding search as yearRangeForDate, but the window is numberOfDays long and moves
     * in steps of numberOfDays. Because of this, any anchor works as long as it lies on the
     * intended cycle. Example: with 7 days, the window keeps the weekday of startDate.
     */
    fun daysRangeForDate(date: Date, startDate: Date, numberOfDays: Int): List<Date> {

        var loops = false
        var start = startDate
        var end = start.dateByAddingDays(numberOfDays).dateByAddingTimeInterval(TimeInterval().addMinutes(-1))

        var count = 0
        while (!loops) {

            val result = CalUtil.get(context).isDateInRange(date, start, end)
            if (result == -1) {
                start = start.dateByAddingDays(-numberOfDays)
                end = end.dateByAddingDays(-numberOfDays)
            } else if (result == 1) {
                start = start.dateByAddingDays(numberOfDays)
                end = end.dateByAddingDays(numberOfDays)
            } else {
                break
            }

            if (count > 10000) {
                break
            }
            count++
        }

        return arrayListOf(start, end)
    }

    /**
     * The end is one month after the start minus a minute. A day value of 28 switches to
     * end-of-month mode, where the end snaps to dateAtEndOfMonth.
     */
    fun endDateForMonthRange(startDate: Date, day: Int): Date {
        var end = Date(startDate.time).dateByAddingMonths(1).dateByAddingTimeInterval(TimeInterval().addMinutes(-1))
        if (day == 28) {
            end = end.dateAtEndOfMonth()
        }
        return end
    }

    /**
     * In end-of-month mode (day 28) the start also snaps to the month's end. Every other day value
     * leaves the start unchanged.
     */
    fun startDateForMonthRange(startDate: Date, day: Int): Date {
        var start = startDate
        if (day == 28) {
            start = start.dateAtEndOfMonth()
        }
        return start
    }

    /**
     * The anchor takes the current month and year from Date() with the configured day number, so
     * the result depends on today's date. Each step re-applies startDateForMonthRange to keep
     * end-of-month windows aligned. Example: day 15, today in March, date 20 May moves forward
     * twice to 15 May through 14 June 23:59.
     */
    fun monthRangeForDate(date: Date, day: Int): List<Date> {

        var start = CalendarDay.fromDate(Date())
        val newDate = CalendarDay.fromDate(date)
        newDate.number = day
        newDate.month = start.month
        newDate.year = start.year
        start = newDate
        var startDate = startDateForMonthRange(start.toDate(), day)
        var endDate = endDateForMonthRange(startDate, day)

        var loops = false
        var count = 0
        while (!loops) {

            val result = CalUtil.get(context).isDateInRange(date, startDate, endDate)
            if (result == -1) {

                startDate = startDateForMonthRange(startDate.dateByAddingMonths(-1), day)
                endDate = endDateForMonthRange(startDate, day)

            } else if (result == 1) {

                startDate = startDateForMonthRange(startDate.dateByAddingMonths(1), day)
                endDate = endDateForMonthRange(startDate, day)

            } else {
                break
            }

            if (count > 10000) {
                break
            }
            count++
        }

        return listOf(startDate, endDate)
    }

    /**
     * The context parameter is used for config lookups, while reportRangeConfig itself reads
     * through the instance's context.
     */
    fun getReportRangeDates(date: Date, context: Context): List<Date> {
        val config = reportRangeConfig
        val type = config.typeValue()
        return when (type) {
            ReportRange.CUSTOM -> {
                val startDay = config.customStartDayValue(context)
                // One day is added to the end day so that the computed length includes the
                // configured last day.
                val endDay = config.customEndDayValue(context).calendarDayByAdding(1)
                val days = CalUtil.get(context).dayDistance(startDay, endDay)
                daysRangeForDate(date, startDay.toDate(), days)
            }
            ReportRange.MONTH -> {
                val day = config.monthDayValue()
                monthRangeForDate(date, day)
            }
            ReportRange.WEEK -> {
                val startDay = CalendarDay()
                // WEEK and TWO_WEEKS anchor on a day in January 2017. Only their position in the
                // 7- or 14-day cycle matters, because daysRangeForDate shifts by whole periods.
                startDay.number = config.weekWeekdayValue(context)
                startDay.month = 1
                startDay.year = 2017
                daysRangeForDate(date, startDay.toDate(), 7)
            }
            ReportRange.TWO_WEEKS -> {
                val startDay = CalendarDay()
                val weekday = config.twoWeeksWeekNumberValue()
                // The week number moves the anchor by whole weeks, which selects which alternating
                // week begins the 14-day cycle.
                startDay.number = config.twoWeeksWeekdayValue(context) + (weekday * 7)
                startDay.month = 1
                startDay.year = 2017
                daysRangeForDate(date, startDay.toDate(), 14)
            }
            ReportRange.YEAR -> {
                // The yearly anchor is the configured day and month in 2017, and yearRangeForDate
                // moves it to the matching year.
                val day = config.yearDayValue()
                val month = config.yearMonthValue()
                val startDay = CalendarDay()
                startDay.number = day
                startDay.month = month
                startDay.year = 2017
                yearRangeForDate(date, startDay.toDate())
            }
        }
    }

    /**
     * Returns [days, month flag, year flag]. WEEK gives [7, 0, 0], TWO_WEEKS [14, 0, 0], MONTH [0,
     * 1, 0] and YEAR [0, 0, 1]. CUSTOM gives its day count including the end day, with both flags
     * 0. No element is ever null.
     */
    val reportRangeDayMonthYearDistance: List<Int?>
        get() {
            var isYearRange = false
            var isMonthRange = false

            val config = reportRangeConfig
            val type = config.typeValue()

            var daysRange = 0
            when (type) {
                ReportRange.CUSTOM -> {
                    val startDay = config.customStartDayValue(context)
                    val endDay = config.customEndDayValue(context).calendarDayByAdding(1)
                    daysRange = CalUtil.get(context).dayDistance(startDay, endDay)
                }
                ReportRange.MONTH -> {
                    isMonthRange = true
                }
                ReportRange.WEEK -> {
                    daysRange = 7
                }
                ReportRange.TWO_WEEKS -> {
                    daysRange = 14
                }
                ReportRange.YEAR -> {
                    isYearRange = true
                }
            }

            return listOf(daysRange, if (isMonthRange) 1 else 0, if (isYearRange) 1 else 0)
        }

    fun setReportRangeConfig(config: ReportRangeConfig, context: Context) {
        // The config is stored before the broadcast is sent, so receivers that read
        // reportRangeConfig already see the new value.
        val configString = Json.encodeToString(ReportRangeConfig.serializer(), config)
        Preferences.get(context).reportRange = (configString)
        context.sendBroadcast(Intent(Constants.NOTIFICATION_REPORTS_RANGE_CHANGED))
    }

    /**
     * Multiplies by 60 twice, which turns decimal hours into seconds: 1.5 gives 5400.0. BigDecimal
     * is used so the multiplication itself adds no binary rounding error.
     */
    fun convertDecimalToSexagesimal(value: Double): Double {
        return value.toBigDecimal().multiply(BigDecimal(60)).multiply(BigDecimal(60)).toDouble()
    }

    /**
     * Non-numeric input throws NumberFormatException. The result is Double.toString text, such as
     * "5400.0".
     */
    fun convertDecimalToSexagesimalString(value: String): String {
        return convertDecimalToSexagesimal(value.toDouble()).toString()
    }

    /**
     * Rounds to whole minutes before converting to seconds, with halves rounding down: 0.025 h is
     * 1.5 min, which becomes 1 min and gives 60.0. Likewise 1.2625 h is 75.75 min, which becomes
     * 76 and gives 4560.0.
     */
    fun convertDecimalToSexagesimalRounded(value: Double): Double {
        return value.toBigDecimal()
            .multiply(BigDecimal(60))
            .setScale(0, RoundingMode.HALF_DOWN)
            .multiply(BigDecimal(60))
            .toDouble()
    }

    fun convertDecimalToSexagesimalStringRounded(value: String): String {
        return convertDecimalToSexagesimalRounded(value.toDouble()).toString()
    }

    /**
     * Each division by 60 rounds to two decimals, so minutes are rounded before hours. Example:
     * 4530 s gives 75.50 min, then 1.2583, which rounds to 1.26.
     */
    fun convertSexagesimalToDecimalRounded(value: Double): Double {
        return value.toBigDecimal()
            .divide(BigDecimal(60), 2, RoundingMode.HALF_DOWN)
            .divide(BigDecimal(60), 2, RoundingMode.HALF_DOWN)
            .toDouble()
    }

    fun convertSexagesimalToDecimalStringRounded(value: String): String {
        return convertSexagesimalToDecimalRounded(value.toDouble()).toString()
    }

    fun currencySymbol(config: EarningsReportConfig): String {
        // A symbol set on the config wins. Otherwise the default locale's currency symbol is used.
        return config.currencySymbol ?: (NumberFormat.getCurrencyInstance() as DecimalFormat).decimalFormatSymbols.currencySymbol
    }

    // Sorting
    //--------------------------------------------------------------

    fun sortExtraPays(config: EarningsReportConfig) {
        // The list is sorted as a mutable copy and written back through updateExtraPayConfigValue,
        // so the config is changed in place.
        val paymentFrequency = config.paymentFrequencyValue()
        val extraPayConfig = config.extraPayConfigValue(paymentFrequency).toMutableList()
        val wage = config.wage(paymentFrequency)

        extraPayConfig.sortWith(Comparator { a, b ->
            var result: Int
            // Entries are compared by amount when neither is PER_SHIFT or both have the same wage
            // type.
            if (a.wageType() != WageType.PER_SHIFT && b.wageType() != WageType.PER_SHIFT || a.wageType() == b.wageType()) {
                var amountA = a.amountValue()
                var amountB = b.amountValue()

                // Normalize
                if (a.wageType() == WageType.PERCENT) {
                    // Percent and multiplier amounts are turned into money against the wage so
                    // that they compare with fixed amounts. A multiplier counts only its excess
                    // over 1. With wage 20, both 50 percent and multiplier 1.5 become 10, so a
                    // fixed 12 sorts ahead of them.
                    amountA = amountA * wage / 100
                }
                if (a.wageType() == WageType.MULTIPLIER) {
                    amountA = (amountA - 1) * wage
                }
                if (b.wageType() == WageType.PERCENT) {
                    amountB = amountB * wage / 100
                }
                if (b.wageType() == WageType.MULTIPLIER) {
                    amountB = (amountB - 1) * wage
                }

                // Larger normalized amounts come first.
                result = if (amountA > amountB) {
                    -1
                } else if (amountB > amountA) {
                    1
                } else 0

                // Sort by date created
                if (result == 0) {
                    // Equal amounts fall back to creation value, with the older one first.
                    if (a.createdValue() > b.createdValue()) {
                        result = 1
                    } else if (a.createdValue() < b.createdValue()) {
                        result = -1
                    }
                }
            } else {
                // Per-shift pays mixed with other wage types are ordered by wage type
                result = a.wageType().value.compareTo(b.wageType().value)
            }
            result
        })

        config.updateExtraPayConfigValue(paymentFrequency, extraPayConfig)
    }

    /**
     * Each of the four known types opens its own config screen. Any other value gets a bare Intent
     * with no target, which still carries the report UUID extra.
     */
    fun createReportConfigIntent(report: Report): Intent {
        val type = ReportType.fromString(report.type)

        val intent: Intent = when (type) {
            ReportType.earnings -> Intent(context, EarningsReportConfigActivity::class.java)
            ReportType.hours -> Intent(context, HoursReportConfigActivity::class.java)
            ReportType.count -> Intent(context, CountReportConfigActivity::class.java)
            ReportType.overtime -> Intent(context, OvertimeReportConfigActivity::class.java)
            else -> Intent()
        }

        // The receiving screen gets the report through this "reportUUID" key.
        intent.putExtra("reportUUID", report.uuid)

        return intent
    }

    /**
     * The when has no else branch, so a value added to ReportType must get a title here before
     * this compiles.
     */
    fun titleForReport(type: ReportType): String {
        return when (type) {
            ReportType.earnings -> context.getString(R.string.Earnings)
            ReportType.hours -> context.getString(R.string.hours_per_shift)
            ReportType.count -> context.getString(R.string.count_shifts)
            ReportType.overtime -> context.getString(R.string.Overtime)
        }
    }
}
