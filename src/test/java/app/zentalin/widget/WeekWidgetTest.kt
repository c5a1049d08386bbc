/*
 * Checks the week widget's paging: the arrows are simulated by sending WeekWidget the broadcast
 * its own buttons send, and the stored start day is read from the widget state. startDay is 0 when
 * the current weeks are shown, and otherwise the date int of the first day shown. With two rows,
 * one page is 14 days, so NEXT_WEEKS moves the start by +14 and PREVIOUS_WEEKS by -14. Going back
 * past the current weeks still stores the earlier start, but the widget keeps drawing the current
 * weeks.
 */
package app.zentalin.widget

import android.content.Intent
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.widget.week.WeekGlanceWidget
import app.zentalin.main.di.appModuleInstance
import app.zentalin.notification.placeWidget
import app.zentalin.notification.tapWidgetText
import app.zentalin.host.Screens.waitUntil
import app.zentalin.notification.widgetState
import app.zentalin.notification.widgetTexts
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The week widget (WeekWidget + WeekGlanceWidget): its arrows page by whole weeks, the headline returns to today. */
@RunWith(RobolectricTestRunner::class)
class WeekWidgetTest {

    private val app = RuntimeEnvironment.getApplication()
    private val module = appModuleInstance
    private val calUtil = module.calendarModule.calUtil
    private val today = CalendarDay.fromDate(Date())
    /**
     * The first day of the week that holds today, in the layout of today's month; the !! throws if
     * no week is found.
     */
    private val firstShown = calUtil.calendarMonthFor(today.month, today.year).weekForDay(today)!!.days.first()

    /** The broadcast the widget's own arrows send (WeekGlanceWidget's weekWidgetBroadcast). */
    private fun press(action: String, id: Int) = app.sendBroadcast(
        Intent(app, WeekWidget::class.java).setAction("app.zentalin.widget.week.$action").putExtra("appWidgetId", id).putExtra("rows", 2))

    /**
     * Reads the start day stored in the widget's state; the tests read 0 as "current weeks".
     */
    private fun startDay(id: Int) = widgetState(id)[WeekGlanceWidget.startDayKey]

    @Test
    fun nextWeeksShowsTheFollowingTwoWeeksAndTheHeadlineBringsBackToday() {
        placeWidget(WeekWidget::class.java, 41)
        press("NEXT_WEEKS", 41)
        // Two rows of 7 days make 14, so the next page starts two weeks after firstShown.
        val next = firstShown.calendarDayByAdding(14)
        // Waits for the stored start and for the new first day's number on screen.
        waitUntil { startDay(41) == next.toDateInt() && widgetTexts(41)?.contains(next.number.toString()) == true }
        // The headline covers the first week shown, from next to six days later.
        val headline = calUtil.formatMonthWidgetHeadline(next, next.calendarDayByAdding(6))
        // On failure, the message lists the widget's texts.
        assertTrue(widgetTexts(41).toString(), headline in widgetTexts(41)!!)

        // A tap on the headline (CURRENT_WEEKS) shows the current weeks again.
        tapWidgetText(41, headline)
        waitUntil { startDay(41) == 0 }
    }

    @Test
    fun pagingBackStopsAtTheCurrentWeeks() {
        placeWidget(WeekWidget::class.java, 42)
        press("NEXT_WEEKS", 42)
        waitUntil { startDay(42) == firstShown.calendarDayByAdding(14).toDateInt() }
        press("PREVIOUS_WEEKS", 42)
        // Going back from next page to the current weeks stores 0, not firstShown's date int.
        waitUntil { startDay(42) == 0 }
        // Before today: the stored start is clamped, the widget keeps showing the current weeks.
        press("PREVIOUS_WEEKS", 42)
        // The stored value still moves 14 days before firstShown.
        waitUntil { startDay(42) == firstShown.calendarDayByAdding(-14).toDateInt() }
        waitUntil { widgetTexts(42)?.contains(today.number.toString()) == true }
        // The first all-digit text is the day number of firstShown, so the widget still draws the
        // current weeks.
        assertEquals(firstShown.number.toString(), widgetTexts(42)!!.first { it.all(Char::isDigit) })
    }
}
