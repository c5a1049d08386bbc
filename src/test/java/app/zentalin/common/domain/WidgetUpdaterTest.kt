package app.zentalin.common.domain

import androidx.lifecycle.ProcessLifecycleOwner
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.TimeInterval
import app.zentalin.host.Screens
import app.zentalin.main.Application
import app.zentalin.main.di.AppModuleImpl
import app.zentalin.main.di.appModuleInstance
import app.zentalin.notification.placeWidget
import app.zentalin.host.Screens.waitUntil
import app.zentalin.notification.widgetTexts
import app.zentalin.widget.DayWidget
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** WidgetUpdater: changed events redraw the widgets at once while the app is in the background, else when it leaves. */
@RunWith(RobolectricTestRunner::class)
class WidgetUpdaterTest {

    private val app = RuntimeEnvironment.getApplication() as Application
    private val module = appModuleInstance
    private val today = CalendarDay.fromDate(Date())

    private fun allDayEventToday(title: String) = runBlocking {
        val events = module.eventModule.zentalinEventRepository
        events.updateAllDay(events.createEvent(title, TimeInterval(0.0), TimeInterval(0.0), today, today)!!, true)
    }

    @Test
    fun changedEventsRedrawTheWidgetsAtOnceInTheBackgroundElseOnLeavingTheApp() {
        placeWidget(DayWidget::class.java, 101, 180, 180)
        module.appInitializer.initialize()
        allDayEventToday("Vacation")
        waitUntil { widgetTexts(101)?.contains("Vacation") == true }

        // The process comes to the foreground: a change only marks the widgets.
        val process = ProcessLifecycleOwner.get()
        app.onStart(process)
        allDayEventToday("Dentist")
        repeat(10) { Screens.idle(); Thread.sleep(100) }
        assertFalse(widgetTexts(101)!!.contains("Dentist"))
        // It goes to the background: the process lifecycle's ON_STOP reaches both observers.
        app.onStop(process)
        (module as AppModuleImpl).widgetUpdater.onStop(process)
        waitUntil { widgetTexts(101)?.contains("Dentist") == true }
    }
}
