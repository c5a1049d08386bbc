/*
 * Checks the report calculations against one fixed week that storeWeek saves before each test:
 * hours, overtime, earnings with extra pays, and report ranges. Each calculation test builds a
 * config and encodes it with ReportUtil. It then stores a report through ReportFixtures.report and
 * runs the matching view controller over Monday to Sunday with ReportFixtures.load. Finally it
 * compares the formatted strings of the result. Range settings written with setReportRangeConfig
 * stay stored for the following calls in the same test, so the order of calls inside a test
 * matters.
 */
package app.zentalin.reports.ui

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.EarningsExtraPayConditionConfig
import app.zentalin.common.utils.EarningsExtraPayConfig
import app.zentalin.common.utils.EarningsExtraPayOvertimeConfig
import app.zentalin.common.utils.EarningsReportConfig
import app.zentalin.common.utils.ExtraPayCondition
import app.zentalin.common.utils.HolidayUtil
import app.zentalin.common.utils.HoursReportConfig
import app.zentalin.common.utils.OvertimePayRange
import app.zentalin.common.utils.OvertimeReportConfig
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ReportEarningsFrequency
import app.zentalin.common.utils.ReportHoursResultFormat
import app.zentalin.common.utils.ReportRange
import app.zentalin.common.utils.ReportRangeConfig
import app.zentalin.common.utils.ReportType
import app.zentalin.common.utils.ReportUtil
import app.zentalin.main.di.appModuleInstance
import app.zentalin.reports.ui.ReportFixtures.load
import app.zentalin.reports.ui.ReportFixtures.paidBreak
import app.zentalin.reports.ui.ReportFixtures.shift
import app.zentalin.reports.ui.ReportFixtures.template
import app.zentalin.reports.ui.ReportFixtures.unpaidBreak
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The rules the report pages rest on, over one stored week (Mon 1 – Sun 7 June 2026, Thu 4 June a Bavarian
 * holiday): an early shift 06:00–14:00 Mon–Fri with a paid 15-min and an unpaid 30-min break (7.5 h), a night
 * shift Sat 22:00 – Sun 06:00 with an unpaid hour at 02:00 (7 h), and an all-day vacation on Sunday.
 */
@RunWith(RobolectricTestRunner::class)
class ReportCalculationsTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so ReportUtil.get runs again on each use instead of being captured once.
     */
    private val util get() = ReportUtil.get(context)
    /**
     * Arguments are day, month, year: Monday 1 June 2026; sunday below is the 7th, so the pair
     * spans exactly one week.
     */
    private val monday = CalendarDay(1, 6, 2026)
    private val sunday = CalendarDay(7, 6, 2026)
    /**
     * Set in storeWeek before each test; the tests use their uuid values as keys of templateHours
     * and as skip and job lists.
     */
    private lateinit var early: app.zentalin.templates.domain.Template
    private lateinit var night: app.zentalin.templates.domain.Template
    private lateinit var vacation: app.zentalin.templates.domain.Template

    @Before
    fun storeWeek() {
        // The holiday country and the DE_BY region are set before any shift is stored, so Thursday
        // 4 June counts as a holiday in every test.
        Preferences.get(context).holidayCountry = "DE"
        HolidayUtil.get(context).apply { initme() }.activateDefaultHolidaysForRegion("DE_BY", "DE_BY")
        // Times are seconds of the day: 06:00–14:00 is 8 h, less the unpaid 30 min, gives 7.5 h;
        // the paid 15 min at 09:00 is not taken off.
        early = template("Early", 6 * 3600.0, 14 * 3600.0, listOf(paidBreak(9.0, 15), unpaidBreak(12.0, 30)))
        // The end lies before the start, so the shift runs over midnight: 22:00–06:00 is 8 h, less
        // the unpaid hour, gives 7 h.
        night = template("Night", 22 * 3600.0, 6 * 3600.0, listOf(unpaidBreak(2.0, 60)))
        // Zero start and end: this shift only counts the hours a report config gives all-day
        // shifts.
        vacation = template("Vacation", 0.0, 0.0, allDay = true)
        // d runs 0..4, so Monday to Friday each get an early shift, the holiday Thursday included.
        for (d in 0 until 5) shift(monday.calendarDayByAdding(d), early)
        // Saturday 6 June, so its hours run on into Sunday morning.
        shift(CalendarDay(6, 6, 2026), night)
        shift(sunday, vacation)
    }

    @Test
    fun hoursLeaveOutUnpaidBreaksCarryNightShiftsOverMidnightAndCountAllDayShiftsAsConfigured() {
        // Decimal output and 8 h per all-day shift, so the vacation adds 8 h.
        val config = HoursReportConfig().apply { durationFormat = ReportHoursResultFormat.TYPE_DECIMAL.value; updateAllDayDurationValue("8") }
        val report = ReportFixtures.report(ReportType.hours, util.encodeHoursReportConfig(config))
        val hours = load<HoursReportResult>(HoursReportViewController(context, report), monday, sunday)!!
        // 5 × 7.5 h + 7 h + 8 h = 52.5 h.
        assertEquals("52.50h", hours.hoursTotal)
        assertEquals(mapOf(early.uuid to "37.50h", night.uuid to "7.00h", vacation.uuid to "8.00h"), hours.templateHours)

        // Skipping the night template takes its 7 h off: 52.5 − 7 = 45.5 h.
        val withoutNights = ReportFixtures.report(ReportType.hours, util.encodeHoursReportConfig(config), skip = listOf(night.uuid))
        assertEquals("45.50h", load<HoursReportResult>(HoursReportViewController(context, withoutNights), monday, sunday)!!.hoursTotal)

        // hours and minutes, all-day shifts counting nothing by default
        val plain = ReportFixtures.report(ReportType.hours)
        // A report with no config: hours-and-minutes output, and the vacation adds nothing, so
        // 37.5 + 7 = 44.5 h, shown as 44h 30m.
        assertEquals("44h 30m", load<HoursReportResult>(HoursReportViewController(context, plain), monday, sunday)!!.hoursTotal)
    }

    @Test
    fun overtimeIsWorkedTimeLessRegularHoursWhichHolidaysReduceUnlessIgnored() {
        // Sets the format on the config it is given, then stores and loads a fresh report for each
        // call.
        fun overtime(config: OvertimeReportConfig): OvertimeReportResult {
            config.durationFormat = ReportHoursResultFormat.TYPE_DECIMAL.value
            val report = ReportFixtures.report(ReportType.overtime, util.encodeOvertimeReportConfig(config))
            return load(OvertimeReportViewController(context, report), monday, sunday)!!
        }
        // Mon–Fri 8 h each by default, less the holiday on Thursday
        val standard = overtime(OvertimeReportConfig())
        // Regular 5 × 8 h = 40 h less 8 h for Thursday = 32 h; worked 44.5 h, since no all-day
        // hours are set; overtime 44.5 − 32 = 12.5 h.
        assertEquals(listOf("32.00h", "44.50h", "12.50h"), listOf(standard.regularHours, standard.hoursWorked, standard.overtime))
        // With the holiday ignored, regular hours stay at 40, so 44.5 − 40 = 4.5 h.
        assertEquals("4.50h", overtime(OvertimeReportConfig(ignoreHoliday = true)).overtime)
        // Keys 2 to 6 are Monday to Friday (Monday is 2 in the settings test), so regular hours
        // are 5 × 9 = 45 and overtime is 44.5 − 45 = −0.5 h.
        val longWeeks = overtime(OvertimeReportConfig(ignoreHoliday = true, regularHoursDays = mutableMapOf(2 to "9", 3 to "9", 4 to "9", 5 to "9", 6 to "9")))
        assertEquals("-0.50h", longWeeks.overtime)
        // monthly targets only fit month and year ranges
        util.setReportRangeConfig(ReportRangeConfig().apply { type = ReportRange.WEEK.value }, context)
        // A monthly target with a week range gives invalidRange instead of an overtime figure.
        assertTrue(overtime(OvertimeReportConfig(useMonthly = true)).invalidRange)
    }

    /**
     * Builds an extra pay with exactly one condition of the given type and values; each pay gets a
     * random id, and nanoTime gives each one an increasing number in the order they are built.
     */
    private fun pay(title: String, amount: String, type: String, config: List<String>, percent: Boolean = false,
                    perShift: Boolean = false, multiplier: Boolean = false, independent: Boolean = false,
                    overtime: EarningsExtraPayOvertimeConfig? = null) =
        EarningsExtraPayConfig(title, amount, percent, perShift, multiplier, UUID.randomUUID().toString(),
            mutableListOf(EarningsExtraPayConditionConfig(type, config, overtime)), System.nanoTime().toDouble(), independent)

    /**
     * Every earnings test pays 20 per hour, counts all-day shifts as 8 h and loads from Monday to
     * last, which is Sunday unless given.
     */
    private fun earnings(vararg pays: EarningsExtraPayConfig, last: CalendarDay = sunday, skip: List<String> = listOf(), jobs: List<String> = listOf()): EarningsReportResult {
        val config = EarningsReportConfig(durationFormat = ReportHoursResultFormat.TYPE_DECIMAL.value).apply {
            updateAllDayDurationValue("8")
            updateWage(ReportEarningsFrequency.TYPE_HOURLY, 20.0)
            updateExtraPayConfigValue(ReportEarningsFrequency.TYPE_HOURLY, pays.toMutableList())
            currencySymbol = "€"
        }
        // The pays are encoded in the order sortExtraPays leaves them in the config.
        util.sortExtraPays(config)
        val report = ReportFixtures.report(ReportType.earnings, util.encodeEarningsReportConfig(config), skip, jobs)
        return load(EarningsReportViewController(context, report), monday, last)!!
    }

    @Test
    fun earningsAddEachExtraPayForTheTimeItsConditionsMatch() {
        // Weekdays 7 and 1 are Saturday and Sunday; the multiplier 1.5 adds half the wage, 10 per
        // hour; 25 % of 20 is 5 per hour; the holiday pay of 10 is a flat amount per hour.
        val result = earnings(
            pay("Night", "25", ExtraPayCondition.TIME.value, listOf("${22 * 3600.0}", "${6 * 3600.0}"), percent = true),
            pay("Holiday", "10", ExtraPayCondition.HOLIDAYS.value, listOf("*")),
            pay("Weekend", "1.5", ExtraPayCondition.WEEKDAYS.value, listOf("7", "1"), multiplier = true, independent = true),
            pay("Early bonus", "5", ExtraPayCondition.SHIFT.value, listOf(early.uuid), perShift = true),
        )
        // All 52.5 h, the vacation's 8 h included, at 20 per hour give 1,050.
        assertEquals(listOf("Hourly wage\n52.50h"), result.wageLabels)
        assertEquals(listOf("€1,050.00"), result.wageValues)
        // weekend: the night shift (7 h) and the vacation (8 h) at half the wage more; night: 7 h at 25 %
        assertEquals(
            setOf("Weekend\n15.00h" to "+€150.00", "Holiday\n7.50h" to "+€75.00", "Night\n7.00h" to "+€35.00", "Early bonus\n5x" to "+€25.00"),
            result.extraPayLabels.zip(result.extraPayValues).toSet())
        // 1,050 + 150 + 75 + 35 + 25 = 1,335.
        assertEquals("€1,335.00", result.overallValue)
    }

    @Test
    fun aTimeConditionWithEqualStartAndEndCountsEveryHour() {
        // 08:00–08:00 allows always: all 44.5 timed hours of the week at 10 %
        val always = earnings(pay("Always", "10", ExtraPayCondition.TIME.value, listOf("${8 * 3600.0}", "${8 * 3600.0}"), percent = true))
        // 10 % of 20 is 2 per hour: 44.5 h × 2 = 89; the vacation's 8 h have no time of day and
        // stay out.
        assertEquals(listOf("Always\n44.50h" to "+€89.00"), always.extraPayLabels.zip(always.extraPayValues))
    }

    @Test
    fun anExtraPayWithoutConditionsPaysEveryHour() {
        // Null conditions and a flat 2 per hour apply to all 52.5 h: 52.5 × 2 = 105.
        val bonus = EarningsExtraPayConfig("Bonus", "2", false, false, false, UUID.randomUUID().toString(), null, 1.0, false)
        val result = earnings(bonus)
        assertEquals(listOf("Bonus\n52.50h" to "+€105.00"), result.extraPayLabels.zip(result.extraPayValues))
    }

    @Test
    fun overtimePayCountsHoursBeyondTheWeeklyOrPerShiftThreshold() {
        // Hours past 40 in a week count as overtime.
        val weekly = EarningsExtraPayOvertimeConfig(range = OvertimePayRange.WEEKLY.value, hours = "40", blendedRate = false)
        // Hours past 7 in one shift count as overtime; the 7-h night shift stays just at the
        // threshold.
        val perShift = EarningsExtraPayOvertimeConfig(range = OvertimePayRange.PER_SHIFT.value, hours = "7", blendedRate = false)
        // The vacation is skipped, so the 44.5 h worked are all timed hours.
        val result = earnings(
            pay("Overtime", "1.5", ExtraPayCondition.OVERTIME.value, listOf(), multiplier = true, overtime = weekly),
            pay("Long shifts", "25", ExtraPayCondition.OVERTIME.value, listOf(), percent = true, overtime = perShift),
            skip = listOf(vacation.uuid),
        )
        // 44.5 h worked in the week, 4.5 h above 40 at 10 more; 0.5 h above 7 on each early shift at 5 more
        assertEquals(setOf("Overtime\n4.50h" to "+€45.00", "Long shifts\n2.50h" to "+€12.50"), result.extraPayLabels.zip(result.extraPayValues).toSet())
        // Wage 44.5 × 20 = 890, plus 45 and 12.5, gives 947.50.
        assertEquals("€947.50", result.overallValue)
        // a range that is not whole weeks has no weekly overtime
        val tenDays = earnings(pay("Overtime", "1.5", ExtraPayCondition.OVERTIME.value, listOf(), multiplier = true, overtime = weekly), last = CalendarDay(10, 6, 2026))
        assertTrue(tenDays.extraPayLabels.single().startsWith("Overtime\n"))
        assertEquals("+€0.00", tenDays.extraPayValues.single())
    }

    @Test
    fun weeklyOvertimeCountsOnlyTheShiftsOfTheReportsJobs() {
        // A copy of the default job with its own calendar id; it must be stored before a template
        // can use it.
        val secondJob = Calendar.createDefaultJob(context.resources).copy(calendarId = CalendarId("job-2"), name = "Second job")
        runBlocking { appModuleInstance.calendarModule.calendarRepository.createCalendar(secondJob) }
        // Monday 18:00–23:00 on the second job, 5 h.
        shift(monday, template("Bar", 18 * 3600.0, 23 * 3600.0, job = secondJob))
        val weekly = EarningsExtraPayOvertimeConfig(range = OvertimePayRange.WEEKLY.value, hours = "40", blendedRate = false)
        // Limits the report to the early template's job calendar, so the second job's shift is not
        // loaded.
        val result = earnings(pay("Overtime", "1.5", ExtraPayCondition.OVERTIME.value, listOf(), multiplier = true, overtime = weekly),
            skip = listOf(vacation.uuid), jobs = listOf(early.calendar.calendarId.value))
        // the 5 h at the second job stay out of the report, so 44.5 h less 40 as without them
        assertEquals(listOf("Hourly wage\n44.50h"), result.wageLabels)
        assertEquals(listOf("Overtime\n4.50h" to "+€45.00"), result.extraPayLabels.zip(result.extraPayValues))
    }

    @Test
    fun reportRangesFollowTheConfiguredStart() {
        // Wednesday 3 June 2026, the day each range must contain.
        val day = CalendarDay(3, 6, 2026).toDate()
        // Stores the range config and then asks for the range around day; start and end are
        // formatted in a fixed locale so the strings compare exactly.
        fun range(config: ReportRangeConfig): List<String> {
            util.setReportRangeConfig(config, context)
            return util.getReportRangeDates(day, context).map {
                java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(it)
            }
        }
        fun config(type: ReportRange) = ReportRangeConfig().apply { this.type = type.value }
        // weekWeekday 2 starts weeks on Monday, giving 1–7 June; each range ends at 23:59 of its
        // last day.
        assertEquals(listOf("2026-06-01 00:00", "2026-06-07 23:59"), range(config(ReportRange.WEEK).apply { weekWeekday = 2 }))
        // Week number 1 starts the two weeks on Monday 1 June; number 2 below starts them one week
        // earlier, on 25 May.
        assertEquals(listOf("2026-06-01 00:00", "2026-06-14 23:59"), range(config(ReportRange.TWO_WEEKS).apply { twoWeeksWeekday = 2; twoWeeksWeekNumber = 1 }))
        assertEquals(listOf("2026-05-25 00:00", "2026-06-07 23:59"), range(config(ReportRange.TWO_WEEKS).apply { twoWeeksWeekday = 2; twoWeeksWeekNumber = 2 }))
        // Months starting on the 15th: 15 May to 14 June holds 3 June.
        assertEquals(listOf("2026-05-15 00:00", "2026-06-14 23:59"), range(config(ReportRange.MONTH).apply { monthDay = 15 }))
        assertEquals(listOf("2026-06-01 00:00", "2026-06-30 23:59"), range(config(ReportRange.MONTH)))
        // Years starting 1 April: 1 April 2026 to 31 March 2027.
        assertEquals(listOf("2026-04-01 00:00", "2027-03-31 23:59"), range(config(ReportRange.YEAR).apply { yearMonth = 4; yearDay = 1 }))
        // a custom range of 10 days repeats from its start
        assertEquals(listOf("2026-06-03 00:00", "2026-06-12 23:59"),
            range(config(ReportRange.CUSTOM).apply { customStartDay = CalendarDay(4, 5, 2026).toDateInt(); customEndDay = CalendarDay(13, 5, 2026).toDateInt() }))
    }
}
