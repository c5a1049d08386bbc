/*
 * Shows TemplateSelectionSheetFragment over a TabbarActivity for today and checks that tapping a
 * template title creates exactly one event with that title on that day. The templates are seeded
 * in the repository first, the sheet's rows are awaited, and the event repository is polled
 * because the shift is written with no screen change to wait for.
 */
package app.zentalin.templates.ui.selection

import android.content.Intent
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.host.Screens.tap
import app.zentalin.host.Screens.texts
import app.zentalin.host.Screens.waitUntil
import app.zentalin.main.di.appModuleInstance
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The shift sheet the calendar opens for a day (showIn on its fragment manager): the chosen template becomes a shift that day. */
@RunWith(RobolectricTestRunner::class)
class TemplateSelectionSheetFragmentTest {

    @Test
    fun choosingATemplateCreatesItsShiftOnTheDay() {
        // The default calendars are created before getCalendar(...)!!, and two templates go into
        // the default job.
        runBlocking {
            val calendars = appModuleInstance.calendarModule.calendarRepository
            calendars.createDefaultCalendars()
            val job = calendars.getCalendar(Calendar.DefaultJobCalendarId)!!
            for (title in listOf("Early", "Late")) {
                appModuleInstance.templateModule.templateRepository
                    .createTemplate(TemplateDummy("t-$title").toDomain().copy(title = title, calendar = job))
            }
        }
        val app = RuntimeEnvironment.getApplication()
        // TabbarActivity only supplies the fragment manager the sheet is shown in.
        val activity = Robolectric.buildActivity(TabbarActivity::class.java, Intent(app, TabbarActivity::class.java)).setup().get()
        val day = CalendarDay(LocalDate.now())
        TemplateSelectionSheetFragment.showIn(activity.supportFragmentManager, day, null)
        waitUntil { texts().containsAll(listOf("Early", "Late")) }

        tap("Late")
        val events = appModuleInstance.eventModule.zentalinEventRepository
        // Polls until the tap has produced a stored event.
        waitUntil { runBlocking { events.findAllEvents() }.isNotEmpty() }
        // single() also proves that only one shift was created.
        val shift = runBlocking { events.findAllEvents() }.single()
        assertEquals("Late", shift.title)
        // The event stores its date in the same integer form as CalendarDay.toDateInt().
        assertEquals(day.toDateInt(), shift.date)
    }
}
