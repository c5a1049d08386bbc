package app.zentalin.calendar.ui.edit

import app.zentalin.R
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.event.ui.freshApp
import app.zentalin.event.ui.runFor
import app.zentalin.event.ui.tapInWindows
import app.zentalin.event.ui.typeInWindows
import app.zentalin.event.ui.waitFor
import app.zentalin.event.ui.windowRoots
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
        val module = freshApp()
        val contract = EditCalendarActivity.Contract()
        val app = module.context
        val activity = Robolectric.buildActivity(EditCalendarActivity::class.java,
            contract.createIntent(app, EditCalendarActivity.Params(null, CalendarType.Job))).setup().get()
        // A new calendar asks for its name at once.
        waitFor("the name sheet") { true.takeIf { windowRoots().size > 1 } }
        typeInWindows("Harbour crane")
        assertTrue(tapInWindows(app.getString(R.string.Done)))
        runFor(1000)
        assertTrue(tapInWindows(app.getString(R.string.Done)))
        waitFor("the screen closing") { true.takeIf { activity.isFinishing } }

        val created = contract.parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)!!
        val job = runBlocking { module.calendarModule.calendarRepository.getCalendar(created) }!!
        assertEquals("Harbour crane" to CalendarType.Job, job.name to job.type)
    }
}
