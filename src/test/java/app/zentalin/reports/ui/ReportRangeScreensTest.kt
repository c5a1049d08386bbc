/*
 * Drives the report-range screens under Robolectric and checks what a choice leaves behind: the
 * range config stored through ReportUtil, the range-changed broadcasts counted from the
 * application's shadow, the open Reports tab's page range, and the settings screen a row opens.
 * The first test picks a one-week range while a Reports tab is already open. The second test picks
 * Custom and sets both dates through the platform date picker dialogs. Screens.idle runs after
 * taps so that posted UI work finishes before the assertions read views or stored values.
 */
package app.zentalin.reports.ui

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.ReportRange
import app.zentalin.common.utils.ReportUtil
import app.zentalin.host.Screens
import app.zentalin.reports.ui.ReportFixtures.launch
import app.zentalin.reports.ui.ReportFixtures.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The report range (a Reports page's range text → ReportRangeActivity → ReportRangeSettingsActivity). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class ReportRangeScreensTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val util get() = ReportUtil.get(app)

    @Before
    fun noAnimations() {
        Screens.noAnimations()
    }

    /**
     * Counts every broadcast with the range-changed action sent so far in the test, so the
     * asserted numbers are running totals rather than counts for a single tap.
     */
    private fun rangeChanges() = shadowOf(app).broadcastIntents.count { it.action == Constants.NOTIFICATION_REPORTS_RANGE_CHANGED }

    @Test
    fun choosingARangeStoresItTellsTheReportsAndOffersItsSettings() {
        val tab = ReportFixtures.reportsTab()
        val activity = launch(ReportRangeActivity::class.java)
        assertTrue(Screens.tap(activity, app.getString(R.string._1_week_range)))
        assertEquals(ReportRange.WEEK, util.reportRangeConfig.typeValue())
        assertEquals(1, rangeChanges())
        Screens.idle()

        // the open Reports tab now pages by week
        val page = ReportFixtures.currentPage(tab)!!.range
        // A week page spans 7 days from its first to its last date, so this fails if the already
        // open tab kept its previous range.
        assertEquals(7, CalUtil.get(app).daysInRange(page[0], page[1]))
        // the chosen row shows its start and opens its settings
        row(activity, app.getString(R.string._1_week_range)).findViewById<View>(R.id.report_range_cell_button).performClick()
        // The settings screen is not opened here; the intent it would be started with is taken
        // from the queue and checked.
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(ReportRangeSettingsActivity::class.java.name, settings.component!!.className)
        assertEquals(ReportRange.WEEK.value, settings.getStringExtra("rangeType"))
    }

    @Test
    fun aCustomRangeTakesItsStartAndEndDates() {
        val ranges = launch(ReportRangeActivity::class.java)
        assertTrue(Screens.tap(ranges, app.getString(R.string.custom_range)))
        Screens.idle()
        row(ranges, app.getString(R.string.custom_range)).findViewById<View>(R.id.report_range_cell_button).performClick()
        // Built from the intent the row click started, so the settings screen receives the same
        // range extras a real launch would give it.
        val activity = Robolectric.buildActivity(ReportRangeSettingsActivity::class.java, shadowOf(ranges).nextStartedActivity).setup().get()
        assertTrue(Screens.tap(activity, app.getString(R.string.Start)))
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2026, 4, 4) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(Screens.tap(activity, app.getString(R.string.End)))
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2026, 4, 13) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.idle()
        val config = util.reportRangeConfig
        assertEquals(listOf(CalendarDay(4, 5, 2026).toDateInt(), CalendarDay(13, 5, 2026).toDateInt()), listOf(config.customStartDay, config.customEndDay))
        // The running total is three: one broadcast when Custom was chosen, and one each for the
        // start date and the end date.
        assertEquals(3, rangeChanges())
        // The 4th through the 13th, counted inclusively, gives the 10 days the screen shows.
        assertTrue(Screens.texts(activity).contains("10 ${app.getString(R.string.Days)}"))
    }
}
