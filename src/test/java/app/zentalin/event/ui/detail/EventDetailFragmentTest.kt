package app.zentalin.event.ui.detail

import android.app.Activity
import android.content.Intent
import android.view.View
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.ui.RecurrenceActivity
import app.zentalin.event.ui.freshApp
import app.zentalin.event.ui.launchTabbar
import app.zentalin.event.ui.monthFragment
import app.zentalin.event.ui.tapDay
import app.zentalin.event.ui.tapInWindows
import app.zentalin.event.ui.typeInWindows
import app.zentalin.event.ui.waitFor
import app.zentalin.event.ui.windowTexts
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** EventDetailFragment as a day's list or the `uuid` extra opens it, and its title, repeat and note rows. */
@RunWith(RobolectricTestRunner::class)
class EventDetailFragmentTest {

    @Test
    fun aNewEventOfADayIsStoredAndTheTitleSheetRenamesIt() {
        freshApp()
        val today = CalendarDay.fromDate(Date())
        val events = appModuleInstance.eventModule.zentalinEventRepository
        val activity = launchTabbar()
        val month = monthFragment(activity)
        tapDay(month, today)
        // The day's list ends in two buttons: new shift, new event.
        month.daySelectionFragment!!.requireView().findViewById<View>(R.id.day_selection_button_2).performClick()
        Screens.idle(1000)

        val untitled = activity.getString(R.string.Untitled)
        val created = waitFor("the new event") { runBlocking { events.findEventsForDay(today) }.singleOrNull() }
        assertEquals(untitled to EventType.Event, created.title to created.eventType)
        waitFor("the detail sheet") { activity.supportFragmentManager.fragments.filterIsInstance<EventDetailFragment>().singleOrNull() }
        assertTrue(windowTexts().contains(untitled))

        assertTrue(tapInWindows(activity.getString(R.string.Title)))
        typeInWindows("Dentist")
        assertTrue(tapInWindows(activity.getString(R.string.Done)))
        waitFor("the title stored") { runBlocking { events.findEventByUuid(created.uuid) }!!.title.takeIf { it == "Dentist" } }
        assertTrue(windowTexts().contains("Dentist"))
    }

    @Test
    fun theRepeatRowTakesTheRuleFromRecurrenceActivityAndTheNoteSheetStoresANote() {
        freshApp()
        val events = appModuleInstance.eventModule.zentalinEventRepository
        val day = CalendarDay(20261207)
        val event = runBlocking { events.createEvent("Yoga", TimeInterval().addHours(18), TimeInterval().addHours(19), day, day) }!!
        val activity = launchTabbar(Intent(appModuleInstance.context, TabbarActivity::class.java).putExtra("uuid", event.uuid))
        waitFor("the detail") { activity.supportFragmentManager.fragments.filterIsInstance<EventDetailFragment>().singleOrNull() }

        assertTrue(tapInWindows(activity.getString(R.string.Repeat)))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecurrenceActivity::class.java.name, started.intent.component!!.className)
        assertEquals(20261207, started.intent.getIntExtra("selectedDay", 0))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("recurrenceRule", "FREQ=WEEKLY"))
        waitFor("the rule stored") { runBlocking { events.findEventByUuid(event.uuid) }!!.recurrenceRule }

        assertTrue(tapInWindows(activity.getString(R.string.Notes)))
        typeInWindows("Bring a mat")
        assertTrue(tapInWindows(activity.getString(R.string.Done)))
        waitFor("the note stored") { runBlocking { events.findEventByUuid(event.uuid) }!!.note }
        assertEquals("FREQ=WEEKLY" to "Bring a mat", runBlocking { events.findEventByUuid(event.uuid) }!!.let { it.recurrenceRule to it.note })
    }
}
