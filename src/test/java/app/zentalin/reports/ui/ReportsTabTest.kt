/*
 * Opens the Reports tab through ReportFixtures and checks paging and what a page shows.
 * ReportsFragment hosts a pager whose centre position holds the range containing today, and the
 * header arrows move that pager. Each ReportPageFragment exposes its own range and its computed
 * report results. The second test stores a template, a shift on today and an hours report before
 * the tab opens, so the page computes its result from stored data. Taps are checked through the
 * intents they start rather than by opening the started screens.
 */
package app.zentalin.reports.ui

import android.view.View
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.HoursReportConfig
import app.zentalin.common.utils.ReportHoursResultFormat
import app.zentalin.common.utils.ReportType
import app.zentalin.common.utils.ReportUtil
import app.zentalin.host.Screens
import app.zentalin.reports.ui.ReportFixtures.currentPage
import app.zentalin.reports.ui.ReportFixtures.reportsTab
import app.zentalin.reports.ui.ReportFixtures.shownResults
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The Reports tab (TabbarActivity → ReportsFragment → ReportPageFragment) over stored reports and shifts. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1400dp")
class ReportsTabTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun theTabPagesThroughRangesAndOpensTheReportList() {
        val activity = reportsTab()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ReportsFragment>().single()
        val range = fragment.centerPageRange
        // The page range is inclusive at both ends, so today may equal either bound.
        assertTrue("today in the page range", !Date().before(range[0]) && !Date().after(range[1]))
        Screens.shot(activity, "reports-tab-empty")

        // next page: the range that follows
        currentPage(activity)!!.requireView().findViewById<View>(R.id.report_page_header_next).performClick()
        // Waits out the page change so that currentPage returns the new page.
        Screens.idle(500)
        assertEquals(fragment.centerPagePosition + 1, fragment.pager!!.currentItem)
        val next = currentPage(activity)!!.range
        // Consecutive pages leave no gap: the next page starts the day after the previous page
        // ends.
        assertEquals(CalendarDay.fromDate(range[1]).calendarDayByAdding(1).toDateInt(), CalendarDay.fromDate(next[0]).toDateInt())

        fragment.addButtonClick.performClick()
        assertEquals(ReportsConfigActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aPageShowsEachReportsResultAndOpensItsConfigAndTheRange() {
        // Template times are seconds from midnight, so 6 * 3600 and 14 * 3600 span 8 hours; the
        // expected 7.50h below means the unpaid break takes half an hour off.
        val early = ReportFixtures.template("Early", 6 * 3600.0, 14 * 3600.0, listOf(ReportFixtures.unpaidBreak(12.0, 30)))
        ReportFixtures.shift(CalendarDay.fromDate(Date()), early)
        val config = HoursReportConfig(durationFormat = ReportHoursResultFormat.TYPE_DECIMAL.value)
        val report = ReportFixtures.report(ReportType.hours, ReportUtil.get(app).encodeHoursReportConfig(config))

        val activity = reportsTab()
        val page = currentPage(activity)!!
        // Results are computed after the page is shown, so the test polls for them before reading
        // texts.
        Screens.waitUntil { shownResults(page).isNotEmpty() }
        Screens.shot(activity, "reports-tab-hours")
        assertTrue(Screens.texts(page.requireView()).contains(report.title))
        // The decimal format prints 7.5 hours with two decimal places and an "h" suffix.
        assertEquals("7.50h", (shownResults(page).single() as HoursReportResult).hoursTotal)

        Screens.tap(page.requireView(), report.title)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(HoursReportConfigActivity::class.java.name, opened.component!!.className)
        // The config screen is told which report to edit by its uuid under the "reportUUID" extra.
        assertEquals(report.uuid, opened.getStringExtra("reportUUID"))

        page.requireView().findViewById<View>(R.id.report_page_header_range_text).performClick()
        assertEquals(ReportRangeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
