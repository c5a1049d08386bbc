/*
 * Checks the day widget: a widget is placed with a fixed id, events are written to the repository,
 * and the widget is made to render either by an APPWIDGET_UPDATE broadcast or by enqueuing
 * WidgetDayRefreshWorker directly. Its texts are then read back with widgetTexts. The first test
 * also follows the unique refresh work named per widget id, from its delay after an update to its
 * cancellation when the widget is deleted. Each test uses its own widget id (61, 62), so their
 * work and texts stay apart.
 */
package app.zentalin.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.widget.WidgetDayRefreshWorker
import app.zentalin.common.utils.TimeInterval
import app.zentalin.main.di.appModuleInstance
import app.zentalin.notification.toItsReceiverOnly
import app.zentalin.notification.placeWidget
import app.zentalin.host.Screens.waitUntil
import app.zentalin.notification.widgetTexts
import java.util.Date
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The day widget (DayWidget + DayGlanceWidget): today's entries, else tomorrow's; refreshed by WidgetDayRefreshWorker. */
@RunWith(RobolectricTestRunner::class)
class DayWidgetTest {

    private val app = RuntimeEnvironment.getApplication()
    private val module = appModuleInstance
    private val events = module.eventModule.zentalinEventRepository
    /**
     * Computed once, when the test instance is created; all day arithmetic below is relative to
     * it.
     */
    private val today = CalendarDay.fromDate(Date())
    private val work = WorkManager.getInstance(app)

    /**
     * Creates the default calendars, then an event with zero start and end times on that single
     * day, then marks it all-day; the !! throws if createEvent returns null.
     */
    private fun allDayEvent(title: String, day: CalendarDay) = runBlocking {
        module.calendarModule.calendarRepository.createDefaultCalendars()
        events.updateAllDay(events.createEvent(title, TimeInterval(0.0), TimeInterval(0.0), day, day)!!, true)
    }

    /**
     * The refresh work is unique per widget id; single() requires exactly one WorkInfo under that
     * name.
     */
    private fun refreshWork(id: Int) = work.getWorkInfosForUniqueWork(WidgetDayRefreshWorker.workName(id)).get().single()

    @Test
    fun anUpdateShowsTodaysEntriesAndRefreshesAtMidnightUntilTheWidgetIsRemoved() {
        // Widget id 61 with a size of 180 by 180.
        placeWidget(DayWidget::class.java, 61, 180, 180)
        allDayEvent("Vacation", today)
        // The update names only widget 61 and goes only to DayWidget.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, DayWidget::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(61)).toItsReceiverOnly())
        waitUntil { widgetTexts(61)?.contains("Vacation") == true }
        // An all-day entry is shown with the all_day label.
        assertTrue(app.getString(R.string.all_day) in widgetTexts(61)!!)

        // Only all-day entries: the next refresh is due just after midnight.
        val untilMidnight = today.calendarDayByAdding(1).toDate().time - System.currentTimeMillis()
        // The delay may differ from that by less than 60,000 ms, one minute.
        assertTrue(abs(refreshWork(61).initialDelayMillis - untilMidnight) < 60_000)
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, DayWidget::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 61).toItsReceiverOnly())
        // Deleting the widget cancels its refresh work rather than removing it, so the WorkInfo is
        // still found with state CANCELLED.
        waitUntil { refreshWork(61).state == WorkInfo.State.CANCELLED }
    }

    @Test
    fun theRefreshWorkerShowsTomorrowOnceTodayIsEmpty() {
        placeWidget(DayWidget::class.java, 62, 180, 180)
        // Enqueues the worker directly, naming the widget through the "appWidgetId" input.
        fun refresh() = work.enqueue(OneTimeWorkRequestBuilder<WidgetDayRefreshWorker>().setInputData(workDataOf("appWidgetId" to 62)).build())
        refresh()
        // With no entries today or tomorrow, the widget shows the no_entry text.
        waitUntil { widgetTexts(62)?.contains(app.getString(R.string.no_entry)) == true }

        allDayEvent("Early shift", today.calendarDayByAdding(1))
        refresh()
        waitUntil { widgetTexts(62)?.contains("Early shift") == true }
        // The day heading shows Tomorrow in upper case, and the no_entry text must be gone.
        assertTrue(app.getString(R.string.Tomorrow).uppercase() in widgetTexts(62)!!)
        assertTrue(app.getString(R.string.no_entry) !in widgetTexts(62)!!)
    }
}
