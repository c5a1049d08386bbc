/*
 * Runs the add-job flow from EditCalendarActivity's Contract under Robolectric: the test types a
 * name, confirms it, and reads the returned id back from the app's calendar repository to check
 * the stored name and type.
 */
package app.zentalin.calendar.ui.edit

import app.zentalin.R
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.event.ui.calendarApp
import app.zentalin.host.Screens
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** EditCalendarActivity as the drawer's "add job" opens it (EditCalendarActivity.Contract). */
@RunWith(RobolectricTestRunner::class)
class EditCalendarActivityTest {

    @Test
    fun aNewJobIsNamedSavedAndReturned() {
        // The module built by calendarApp supplies both the context for the intent and the
        // repository the result is checked against.
        val module = calendarApp()
        val contract = EditCalendarActivity.Contract()
        val app = module.context
        val activity = Robolectric.buildActivity(EditCalendarActivity::class.java,
            contract.createIntent(app, EditCalendarActivity.Params(null, CalendarType.Job))).setup().get()
        // A new calendar asks for its name at once.
        Screens.waitUntil { Screens.windows().size > 1 }
        Screens.type("Harbour crane")
        // The first Done closes the name prompt the screen opened.
        Screens.tap(app.getString(R.string.Done))
        Screens.settle(1000)
        // After the settle, the second Done is expected to save the calendar and finish the
        // activity, which the next line waits for.
        Screens.tap(app.getString(R.string.Done))
        Screens.waitUntil { activity.isFinishing }

        // parseResult turns the finished activity's result code and intent into the new calendar's
        // id; a null there fails the test through !!.
        val created = contract.parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)!!
        val job = runBlocking { module.calendarModule.calendarRepository.getCalendar(created) }!!
        assertEquals("Harbour crane" to CalendarType.Job, job.name to job.type)
    }
}
