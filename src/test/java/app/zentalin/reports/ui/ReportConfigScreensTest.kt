/*
 * Drives the report list and each report type's settings screen in Robolectric activities, tapping
 * and dragging views the way a user does. Each test then reads the stored report back through the
 * repository to check what was saved. Saving happens after the tap, so each test polls with
 * waitUntil until the stored config changes instead of checking at once. The tall screen qualifier
 * lets long settings lists lay out more rows at the same time.
 */
package app.zentalin.reports.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.keyboard.CurrencyKeyboardFragment
import app.zentalin.common.ui.keyboard.DurationKeyboardFragment
import app.zentalin.common.utils.EarningsReportConfig
import app.zentalin.common.utils.ReportEarningsFrequency
import app.zentalin.common.utils.ReportHoursResultFormat
import app.zentalin.common.utils.ReportType
import app.zentalin.common.utils.ReportUtil
import app.zentalin.host.Screens
import app.zentalin.host.Screens.waitUntil
import app.zentalin.main.di.appModuleInstance
import app.zentalin.reports.ui.ReportFixtures.card
import app.zentalin.reports.ui.ReportFixtures.launch
import app.zentalin.reports.ui.ReportFixtures.row
import app.zentalin.reports.ui.ReportFixtures.stored
import app.zentalin.reports.ui.ReportFixtures.type
import java.util.Date
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The report list and each report's settings screen, as the Reports tab opens them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ReportConfigScreensTest {

    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val util get() = ReportUtil.get(app)
    /**
     * Lazy, so the template is only stored by the test that first uses it; it has an unpaid 30 min
     * break, so 8 h less 0.5 gives 7.5 h.
     */
    private val early by lazy { ReportFixtures.template("Early", 6 * 3600.0, 14 * 3600.0, listOf(ReportFixtures.unpaidBreak(12.0, 30))) }

    @Before
    fun noAnimations() {
        Screens.noAnimations()
    }

    /**
     * first() takes the list the flow emits first, a snapshot of the stored reports at the time of
     * the call.
     */
    private fun reports() = runBlocking { appModuleInstance.reportModule.reportRepository.observeReports().first() }

    /**
     * Opens a settings activity for the stored report by its uuid and waits until its Title row is
     * drawn.
     */
    private fun <T : ReportBaseConfigActivity> open(type: Class<T>, report: app.zentalin.reports.domain.Report): T =
        launch(type) { putExtra("reportUUID", report.uuid) }.also { a -> waitUntil { Screens.texts(a).contains(app.getString(R.string.Title)) } }

    @Test
    fun theReportListAddsAReportOfATypeAndOpensItsSettings() {
        val activity = launch(ReportsConfigActivity::class.java)
        waitUntil { Screens.texts(activity).contains(app.getString(R.string.more_reports)) }
        // Tapping the count type row creates a report; the assertions below show it takes the
        // type's name as its title.
        assertTrue(Screens.tap(activity, app.getString(R.string.count_shifts)))
        waitUntil { reports().size == 1 }
        val report = reports().single()
        assertEquals(listOf(ReportType.count.value, app.getString(R.string.count_shifts)), listOf(report.type, report.title))

        waitUntil { Screens.texts(activity).contains(app.getString(R.string.active_reports)) }
        assertTrue(Screens.tap(activity, report.title)) // the report's row comes before the type rows
        // nextStartedActivity is the intent the tap started; the settings activity itself is not
        // run.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(CountReportConfigActivity::class.java.name, opened.component!!.className)
        assertEquals(report.uuid, opened.getStringExtra("reportUUID"))
    }

    @Test
    fun theReportListReordersReportsByDraggingTheirHandle() {
        // Stored in this order, so the hours report is first in the list before the drag.
        val first = ReportFixtures.report(ReportType.hours)
        val second = ReportFixtures.report(ReportType.count)
        val activity = launch(ReportsConfigActivity::class.java)
        waitUntil { Screens.texts(activity).contains(second.title) }
        // The header's sort button is clicked first; only then does the test drag the handle.
        activity.findViewById<View>(R.id.header_sort_button).performClick()
        Screens.idle()
        val list = activity.recyclerView
        val handle = row(activity, first.title).findViewById<View>(R.id.settings_text_cell_image)
        val at = IntArray(2).also { handle.getLocationInWindow(it) }
        val listAt = IntArray(2).also { list.getLocationInWindow(it) }
        // dispatchTouchEvent on the list takes coordinates relative to the list, so the window
        // offsets are subtracted; x and y start at the centre of the handle.
        val x = (at[0] - listAt[0] + handle.width / 2).toFloat()
        var y = (at[1] - listAt[1] + handle.height / 2).toFloat()
        // The drag moves by fractions of this row height.
        val rowHeight = row(activity, first.title).height
        fun touch(action: Int) = list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN)
        // Ten moves of 15 % each carry the finger 1.5 rows down, past the second row; the short
        // idle after each move gives the list time to react.
        for (i in 1..10) { y += rowHeight * 0.15f; touch(MotionEvent.ACTION_MOVE); Screens.idle(20) }
        touch(MotionEvent.ACTION_UP)
        // The drag has finished once the stored order is swapped.
        waitUntil { reports().map { it.uuid } == listOf(second.uuid, first.uuid) }
    }

    /** Scrolled down a long list, the type rows reuse rows that showed reports: their add button adds a report of its type. */
    @Test
    fun theAddButtonOfEachTypeRowAddsAReportAfterScrollingDownTheReports() {
        // Thirty reports make the list longer than the screen, so rows that showed reports are
        // reused for the type rows.
        repeat(30) { ReportFixtures.report(ReportType.hours) }
        val activity = launch(ReportsConfigActivity::class.java)
        waitUntil { Screens.texts(activity).contains(app.getString(R.string.active_reports)) }
        val list = activity.recyclerView
        for (type in listOf(ReportType.hours, ReportType.count, ReportType.overtime, ReportType.earnings)) {
            // Read again for each type, since each pass adds one report.
            val count = reports().size
            // Scrolls 300 px on each poll until the adapter holds 7 rows besides the reports and
            // the list can scroll no further.
            waitUntil { list.scrollBy(0, 300); list.adapter!!.itemCount == count + 7 && !list.canScrollVertically(1) } // to the type rows at the end
            // Reports made from a type share its title (see the count test), so the matching row
            // that comes last in adapter order is the type row, not a report.
            val typeRow = (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { list.getChildAdapterPosition(it) } // type rows come after the reports
                .last { it.findViewById<TextView>(R.id.table_cell_label)?.text?.toString() == util.titleForReport(type) }
            val button = typeRow.findViewById<View>(R.id.report_config_button)
            val at = IntArray(2).also { button.getLocationInWindow(it) }
            val listAt = IntArray(2).also { list.getLocationInWindow(it) }
            // Centre of the add button in list coordinates, as for the drag test.
            val x = (at[0] - listAt[0] + button.width / 2).toFloat()
            val y = (at[1] - listAt[1] + button.height / 2).toFloat()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
                list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))
            // One report more proves the tap reached this type row's button.
            waitUntil { reports().size == count + 1 }
        }
    }

    /** After "Hours" is removed and added again, it sorts after "Hours (2)"; the next one is "Hours (3)". */
    @Test
    fun aNewReportGetsAFreeTitleWhenANumberedOneSortsFirst() {
        val first = ReportFixtures.report(ReportType.hours)
        ReportFixtures.report(ReportType.hours)
        // With the first report deleted, a numbered title sorts first, and the next two reports
        // must still get titles that are not in use.
        runBlocking { appModuleInstance.reportModule.reportRepository.deleteReport(first) }
        ReportFixtures.report(ReportType.hours)
        ReportFixtures.report(ReportType.hours)
        val titles = reports().map { it.title }
        // Equal sizes mean no title repeats; the message lists the titles when the check fails.
        assertEquals(titles.toString(), titles.size, titles.toSet().size)
    }

    @Test
    fun aNewHoursReportSetToDecimalHoursShowsItsTotalThatWayOnTheReportsPage() {
        // A shift today, so the Reports tab's current range holds 7.5 h.
        ReportFixtures.shift(CalendarDay.fromDate(Date()), early)
        val report = ReportFixtures.report(ReportType.hours)
        val activity = open(HoursReportConfigActivity::class.java, report)
        // The point_number option selects decimal hours.
        assertTrue(Screens.tap(activity, app.getString(R.string.point_number)))
        waitUntil { util.decodeHoursReportConfig(stored(report).config).durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL }

        // A new tab activity, so the page loads the report with the config just stored.
        val page = ReportFixtures.currentPage(ReportFixtures.reportsTab())!!
        waitUntil { ReportFixtures.shownResults(page).isNotEmpty() }
        assertEquals("7.50h", (ReportFixtures.shownResults(page).single() as HoursReportResult).hoursTotal)
    }

    @Test
    fun aCountReportLeavesOutTheWeekdaysSwitchedOff() {
        // Friday 5 June and the Saturday after it, each with one early shift.
        val friday = CalendarDay(5, 6, 2026)
        ReportFixtures.shift(friday, early)
        ReportFixtures.shift(friday.calendarDayByAdding(1), early)
        val report = ReportFixtures.report(ReportType.count)
        val activity = open(CountReportConfigActivity::class.java, report)
        // Switching Saturday off stores day 7 as excluded.
        row(activity, "Saturday").findViewById<Switch>(R.id.table_cell_switch).performClick()
        waitUntil { util.decodeCountReportConfig(stored(report).config).isExcludeDay(7) }

        val count = ReportFixtures.load<CountReportResult>(CountReportViewController(app, stored(report)), CalendarDay(1, 6, 2026), CalendarDay(7, 6, 2026))!!
        // Only Friday's shift is counted in 1–7 June.
        assertEquals("1", count.countTotal)
    }

    @Test
    fun anEarningsReportTakesTheHourlyWageTypedAndOpensThePayPerShift() {
        val report = ReportFixtures.report(ReportType.earnings)
        val activity = open(EarningsReportConfigActivity::class.java, report)
        assertTrue(Screens.tap(activity, app.getString(R.string.hourly_wage)))
        // Typing 2, 0 and OK gives 20.0; the screen then shows it as 20.00 per hour.
        type(card<CurrencyKeyboardFragment>(activity), "2", "0", "OK")
        waitUntil { util.decodeEarningsReportConfig(stored(report).config).wage(ReportEarningsFrequency.TYPE_HOURLY) == 20.0 }
        waitUntil { Screens.texts(activity).contains("$20.00/h") }

        // Switching to pay per shift shows a 0/0 row, which opens the per-shift payment screen for
        // this report.
        activity.findViewById<RadioButton>(R.id.report_earnings_switch_per_shift).performClick()
        waitUntil { util.decodeEarningsReportConfig(stored(report).config).paymentFrequencyValue() == ReportEarningsFrequency.TYPE_PER_SHIFT }
        waitUntil { Screens.texts(activity).contains("0/0") } // shifts priced of all shifts
        row(activity, "0/0").performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ShiftPaymentActivity::class.java.name, opened.component!!.className)
        assertEquals(report.uuid, opened.getStringExtra("reportUUID"))
    }

    /** A stored 19.99 opens as 19.99, and after the separator a digit is the fraction, not a new whole amount. */
    @Test
    fun theWageKeyboardKeepsTheCentsAndTakesADigitAfterTheSeparatorAsFraction() {
        // A report stored with an hourly wage of 19.99 before its screen opens.
        val report = ReportFixtures.report(ReportType.earnings, util.encodeEarningsReportConfig(
            EarningsReportConfig().apply { updateWage(ReportEarningsFrequency.TYPE_HOURLY, 19.99) }))
        val activity = open(EarningsReportConfigActivity::class.java, report)
        assertTrue(Screens.tap(activity, app.getString(R.string.hourly_wage)))
        val keyboard = card<CurrencyKeyboardFragment>(activity)
        // The keyboard opens with the stored 19.99; the message lists its texts when the check
        // fails.
        assertTrue(Screens.texts(keyboard).toString(), Screens.texts(keyboard).any { "19.99" in it })
        // A separator typed first starts a new amount, so ".5" stores 0.5 and not 19.5.
        type(keyboard, ".", "5", "OK")
        // Waits for the save, then checks the exact value with zero tolerance.
        waitUntil { util.decodeEarningsReportConfig(stored(report).config).wage(ReportEarningsFrequency.TYPE_HOURLY) != 19.99 }
        assertEquals(0.5, util.decodeEarningsReportConfig(stored(report).config).wage(ReportEarningsFrequency.TYPE_HOURLY), 0.0)
    }

    @Test
    fun anOvertimeReportTakesTheRegularHoursTypedForAWeekday() {
        val report = ReportFixtures.report(ReportType.overtime)
        val activity = open(OvertimeReportConfigActivity::class.java, report)
        assertTrue(Screens.tap(activity, app.getString(R.string.point_number)))
        waitUntil { util.decodeOvertimeReportConfig(stored(report).config).durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL }
        // Once decimal output is chosen, the weekdays show the default 8 h.
        waitUntil { Screens.texts(activity).contains("8.00h") } // Monday to Friday 8 h
        assertTrue(Screens.tap(activity, "Monday"))
        // 6, separator, 5 give 6.5 h; Monday is stored under key 2.
        type(card<DurationKeyboardFragment>(activity), "6", ".", "5", "OK")
        waitUntil { util.decodeOvertimeReportConfig(stored(report).config).regularHoursDays?.get(2) != null }
        assertEquals(6.5, util.decodeOvertimeReportConfig(stored(report).config).regularHourDay(2, ReportHoursResultFormat.TYPE_DECIMAL, app), 0.0)
        waitUntil { Screens.texts(activity).contains("6.50h") }
    }

    @Test
    fun aSeparatorTypedFirstStartsTheFractionOfTheRegularHours() {
        val report = ReportFixtures.report(ReportType.overtime)
        val activity = open(OvertimeReportConfigActivity::class.java, report)
        assertTrue(Screens.tap(activity, app.getString(R.string.point_number)))
        waitUntil { Screens.texts(activity).contains("8.00h") }
        assertTrue(Screens.tap(activity, "Monday"))
        // A separator typed first starts the fraction: ".5" stores 0.5 h.
        type(card<DurationKeyboardFragment>(activity), ".", "5", "OK")
        waitUntil { util.decodeOvertimeReportConfig(stored(report).config).regularHoursDays?.get(2) != null }
        assertEquals(0.5, util.decodeOvertimeReportConfig(stored(report).config).regularHourDay(2, ReportHoursResultFormat.TYPE_DECIMAL, app), 0.0)
    }
}
