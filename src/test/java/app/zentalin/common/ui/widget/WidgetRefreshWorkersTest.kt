/*
 * Places one week widget and one month widget and has each drawn by an update broadcast. It checks
 * that drawing left one unique periodic WorkManager job per kind, starting about midnight. Then it
 * overwrites both widgets with the loading layout, runs the two refresh workers once, and expects
 * both widgets to be drawn again. A widget counts as drawn when its texts contain today's day
 * number.
 */
package app.zentalin.common.ui.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.RemoteViews
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.widget.fullmonth.FullMonthWidgetReceiver
import app.zentalin.common.ui.widget.fullmonth.WidgetFullMonthRefreshWorker
import app.zentalin.main.di.appModuleInstance
import app.zentalin.notification.toItsReceiverOnly
import app.zentalin.notification.placeWidget
import app.zentalin.host.Screens.waitUntil
import app.zentalin.notification.widgetTexts
import app.zentalin.widget.WeekWidget
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The daily refresh of the week and month widgets: scheduled for just after midnight by each drawing, run by WorkManager. */
@RunWith(RobolectricTestRunner::class)
class WidgetRefreshWorkersTest {

    private val app = RuntimeEnvironment.getApplication()
    private val module = appModuleInstance
    private val work = WorkManager.getInstance(app)
    private val widgets = AppWidgetManager.getInstance(app)
    private val today = CalendarDay.fromDate(Date())

    private fun drawn(id: Int) = widgetTexts(id)?.contains(today.number.toString()) == true

    @Test
    fun aDrawingSchedulesTheMidnightRefreshWhichRedrawsEveryWidgetOfItsKind() {
        placeWidget(WeekWidget::class.java, 81)
        placeWidget(FullMonthWidgetReceiver::class.java, 82, heightDp = 400)
        // Each update broadcast names one receiver class and one widget ID.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WeekWidget::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(81)).toItsReceiverOnly())
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, FullMonthWidgetReceiver::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(82)).toItsReceiverOnly())
        waitUntil { drawn(81) && drawn(82) }

        // Milliseconds from now to the start of tomorrow. The scheduled initial delay must match
        // this within one minute, which leaves room for the time spent drawing.
        val untilMidnight = today.calendarDayByAdding(1).toDate().time - System.currentTimeMillis()
        for (name in listOf("WEEK_WIDGET_REFRESH_TAG", "FULL_MONTH_WIDGET_REFRESH_TAG")) {
            val refresh = work.getWorkInfosForUniqueWork(name).get().single()
            // 24 hours is 86,400,000 ms, so the refresh repeats daily.
            assertEquals(name, TimeUnit.HOURS.toMillis(24), refresh.periodicityInfo!!.repeatIntervalMillis)
            assertTrue(name, abs(refresh.initialDelayMillis - untilMidnight) < 60_000)
        }

        // At midnight the workers run and draw the widgets anew.
        listOf(81, 82).forEach { widgets.updateAppWidget(it, RemoteViews(app.packageName, R.layout.z_widget_loading)) }
        // The loading layout shows no day number, so both widgets now count as not drawn.
        assertTrue(!drawn(81) && !drawn(82))
        // One-time requests run the same worker classes at once instead of waiting for midnight.
        work.enqueue(listOf(OneTimeWorkRequest.from(WidgetWeekRefreshWorker::class.java), OneTimeWorkRequest.from(WidgetFullMonthRefreshWorker::class.java)))
        waitUntil { drawn(81) && drawn(82) }
    }
}
