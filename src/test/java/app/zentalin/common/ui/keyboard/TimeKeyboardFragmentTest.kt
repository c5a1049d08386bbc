/*
 * Opens EditTemplateActivity on a stored template and taps its End row to bring up the
 * TimeKeyboardFragment. The test presses keys on it, taps Done, and reads the template back from
 * the repository. openEndRow and done bracket each test: the first stores the template and opens
 * the keyboard, and the second waits for the editor to finish so the saved values can be compared
 * with the stored ones.
 */
package app.zentalin.common.ui.keyboard

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import app.zentalin.reports.ui.ReportFixtures.card
import app.zentalin.reports.ui.ReportFixtures.type
import app.zentalin.templates.domain.Template
import app.zentalin.templates.ui.edit.EditTemplateActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The time keyboard as the template editor opens it from its End row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class TimeKeyboardFragmentTest {

    @Test
    fun endRowSetsTheTemplatesEndTime() {
        val (activity, stored) = openEndRow()
        val keyboard = card<TimeKeyboardFragment>(activity)
        keyboard.findViewById<View>(R.id.time_keyboard_quick_button_4).performClick() // the key pad instead of the wheels
        // The keys 6, 3, 0 and PM give 6:30 in the evening, which is 18.5 hours or 66,600 seconds
        // from midnight.
        type(keyboard, "6", "3", "0", "PM", "OK")
        val saved = done(activity, stored)
        // Only the end changes; the start keeps its stored value.
        assertEquals(stored.startTime, saved.startTime, 0.0)
        assertEquals(18.5 * 3600, saved.endTime, 0.0)
    }

    /** The quick buttons act by their labels: "+1m" moves the end a minute on. */
    @Test
    fun quickButtonMovesTheEndAMinute() {
        val (activity, stored) = openEndRow()
        val keyboard = card<TimeKeyboardFragment>(activity)
        keyboard.findViewById<View>(R.id.time_keyboard_quick_button_4).performClick() // the key pad: minutes as typed
        type(keyboard, "+1m", "OK")
        // End times are seconds from midnight, so one minute adds 60.
        assertEquals(stored.endTime + 60, done(activity, stored).endTime, 0.0)
    }

    private fun openEndRow(): Pair<FragmentActivity, Template> {
        Screens.noAnimations()
        val stored = runBlocking {
            val calendars = appModuleInstance.calendarModule.calendarRepository
            calendars.createDefaultCalendars()
            // The template goes into the default job calendar. createDefaultCalendars must run
            // first for getCalendar to return it.
            TemplateDummy("t-Early").toDomain().copy(title = "Early", calendar = calendars.getCalendar(Calendar.DefaultJobCalendarId)!!)
                .also { templates.createTemplate(it) }
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), EditTemplateActivity::class.java).putExtra("uuid", stored.uuid)
        val activity = Robolectric.buildActivity(EditTemplateActivity::class.java, intent).setup().get()
        // The tap waits until End is on screen.
        Screens.waitUntil { "End" in Screens.texts(activity) }
        Screens.tap("End")
        return activity to stored
    }

    private fun done(activity: FragmentActivity, stored: Template): Template {
        Screens.waitUntil { "Done" in Screens.texts(activity) }
        Screens.tap("Done")
        Screens.waitUntil { activity.isFinishing }
        // The template is read again by uuid, so the test sees what the editor saved rather than
        // the copy it started with.
        return runBlocking { templates.findTemplateByUuid(stored.uuid) }!!
    }

    private val templates get() = appModuleInstance.templateModule.templateRepository
}
