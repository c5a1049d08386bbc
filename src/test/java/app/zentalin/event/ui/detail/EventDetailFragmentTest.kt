/*
 * Exercises EventDetailFragment through TabbarActivity and through EventDetailViewModel directly.
 * Every change is checked in the stored event, fetched again by uuid, not only on screen. A new
 * event comes from a day's list, an existing one opens from the uuid extra, and a row that starts
 * another screen gets its result delivered through Robolectric's shadow. Each test calls
 * calendarApp() itself before anything else, so the default calendars exist; the last test also
 * uses its returned module.
 */
package app.zentalin.event.ui.detail

import android.app.Activity
import android.content.Intent
import android.view.View
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.ui.RecurrenceActivity
import app.zentalin.event.ui.calendarApp
import app.zentalin.event.ui.launchTabbar
import app.zentalin.event.ui.monthFragment
import app.zentalin.event.ui.tapDay
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** EventDetailFragment as a day's list or the `uuid` extra opens it, and its title, repeat and note rows. */
@RunWith(RobolectricTestRunner::class)
class EventDetailFragmentTest {

    private val events get() = appModuleInstance.eventModule.zentalinEventRepository

    /**
     * Fetches the current row on each call, so waits built on it see updates written
     * asynchronously; !! fails the test if the row is gone.
     */
    private fun stored(uuid: String) = runBlocking { events.findEventByUuid(uuid) }!!

    /**
     * The detail is a dialog fragment on the activity's own fragment manager; null while it is not
     * shown.
     */
    private fun detail(activity: TabbarActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<EventDetailFragment>().singleOrNull()

    @Test
    fun aNewEventOfADayIsStoredAndTheTitleSheetRenamesIt() {
        calendarApp()
        val today = CalendarDay.fromDate(Date())
        val activity = launchTabbar()
        val month = monthFragment(activity)
        tapDay(month, today)
        // The day's list ends in two buttons: new shift, new event (the list comes from Room's flow).
        val day = month.daySelectionFragment!!.requireView()
        Screens.waitUntil { day.findViewById<View>(R.id.day_selection_button_2) != null }
        day.findViewById<View>(R.id.day_selection_button_2).performClick()
        Screens.idle(1000)

        val untitled = activity.getString(R.string.Untitled)
        Screens.waitUntil { runBlocking { events.findEventsForDay(today) }.isNotEmpty() }
        val created = runBlocking { events.findEventsForDay(today) }.single()
        // A new event starts with the Untitled title and the Event type, not Shift.
        assertEquals(untitled to EventType.Event, created.title to created.eventType)
        // The sheet draws in the dialog's own window, so its texts are read from that window's
        // decor view, not the activity's.
        fun sheetTexts() = Screens.texts(detail(activity)!!.requireDialog().window!!.decorView)
        Screens.waitUntil { detail(activity) != null && untitled in sheetTexts() }

        Screens.tap(activity.getString(R.string.Title))
        Screens.type("Dentist")
        Screens.tap(activity.getString(R.string.Done))
        Screens.waitUntil { stored(created.uuid).title == "Dentist" }
        // the sheet shows it once Room's flow answers
        Screens.waitUntil { "Dentist" in sheetTexts() }
    }

    @Test
    fun theRepeatRowTakesTheRuleFromRecurrenceActivityAndTheNoteSheetStoresANote() {
        calendarApp()
        val day = CalendarDay(20261207)
        // A one-day event on 7 December 2026 from 18:00 to 19:00, created directly so the tab bar
        // can open it by uuid.
        val event = runBlocking { events.createEvent("Yoga", TimeInterval().addHours(18), TimeInterval().addHours(19), day, day) }!!
        val activity = launchTabbar(Intent(appModuleInstance.context, TabbarActivity::class.java).putExtra("uuid", event.uuid))
        Screens.waitUntil { detail(activity) != null }

        Screens.tap(activity.getString(R.string.Repeat))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecurrenceActivity::class.java.name, started.intent.component!!.className)
        // The day goes out as an int extra in yyyymmdd form.
        assertEquals(20261207, started.intent.getIntExtra("selectedDay", 0))
        // Delivers RESULT_OK with FREQ=WEEKLY for the started intent; the detail then writes the
        // rule to the stored event.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("recurrenceRule", "FREQ=WEEKLY"))
        Screens.waitUntil { stored(event.uuid).recurrenceRule != null }

        Screens.tap(activity.getString(R.string.Notes))
        Screens.type("Bring a mat")
        Screens.tap(activity.getString(R.string.Done))
        Screens.waitUntil { stored(event.uuid).note != null }
        assertEquals("FREQ=WEEKLY" to "Bring a mat", stored(event.uuid).let { it.recurrenceRule to it.note })
    }

    @Test
    fun anInstanceDayTheEventNoLongerYieldsStartsTheTabBarWithoutDetail() {
        calendarApp()
        val day = CalendarDay(20261207)
        val event = runBlocking { events.createEvent("Yoga", TimeInterval().addHours(18), TimeInterval().addHours(19), day, day) }!!
        // an alert of a series instance, after the series lost its rule
        val activity = launchTabbar(Intent(appModuleInstance.context, TabbarActivity::class.java)
            .putExtra("uuid", event.uuid).putExtra("recurrenceInstanceDateInt", 20261214))
        // 20261214 is a week after the only day of an event with no rule, so the event yields no
        // instance there. The tab bar still starts, without the detail.
        assertEquals(null, detail(activity))
    }

    @Test
    fun movingOneDayOfADailySeriesToLaterDaysEndsTheSeriesTheDayBeforeThatDay() {
        calendarApp()
        val day = CalendarDay(20261207)
        val event = runBlocking { events.createEvent("Standup", TimeInterval().addHours(9), TimeInterval().addHours(10), day, day) }!!
        runBlocking { events.updateRecurrenceRule(event, "FREQ=DAILY") }
        // the series' third day, as the day's list opens it, moved three days on
        val third = day.calendarDayByAdding(2)
        // Built for 9 December (7 plus 2 days), and the view model gets that same day in each of
        // its three day slots.
        val instance = appModuleInstance.recurrenceUtil.createEvent(stored(event.uuid), third.toDateInt(), third.toDateInt(), 0)
        val vm = EventDetailViewModel.Factory.create(instance, third, third, third, false, appModuleInstance)
        val later = third.calendarDayByAdding(3)
        // Moving the instance to 12 December cuts the series. It keeps 7 and 8 December and ends
        // the day before 9 December, the moved instance's own day, giving UNTIL=20261208.
        vm.handleUiEvent(EventDetailUiEvent.ChangeStartEndEvent(instance, instance.startTime, instance.endTime, later, later))

        Screens.waitUntil { stored(event.uuid).recurrenceRule != "FREQ=DAILY" }
        assertEquals("FREQ=DAILY;UNTIL=20261208", stored(event.uuid).recurrenceRule)
    }

    @Test
    fun aSyncedEventMovedToAnotherCalendarIsSentAsANewEvent() {
        val app = calendarApp()
        val calendars = app.calendarModule.calendarRepository
        // calendarApp() created exactly one Event calendar; single() fails otherwise.
        val home = runBlocking { calendars.getCalendarsForTypeNotDeleted(CalendarType.Event) }.single()
        val family = home.copy(calendarId = CalendarId("events-2"), name = "Family")
        runBlocking { calendars.createCalendar(family) }
        // an event that the last sync pull brought in
        val day = CalendarDay(20261207)
        val pulled = PreviewData.event.copy(uuid = "pulled", cloudId = "pulled", date = day.toDateInt(), endDate = day.toDateInt(), calendar = home)
        // Stores the event as the sync pull does, with its cloud id set, before the calendar
        // change.
        runBlocking { app.cloudSyncModule.cloudSyncRepository.createFromCloud(null, home.calendarId, listOf(pulled), null, null, null, false) }

        val vm = EventDetailViewModel.Factory.create(stored("pulled"), day, null, null, false, app)
        vm.handleUiEvent(EventDetailUiEvent.CalendarChanged(family))
        // The day's event in the Family calendar; null until the move is stored.
        fun moved() = runBlocking { events.findEventsForDay(day) }.singleOrNull { it.calendar.calendarId == family.calendarId }
        Screens.waitUntil { moved() != null }
        // the next push creates it on the server, apart from the original it deletes there
        assertEquals(null to false, moved()!!.let { it.cloudId to it.cloudInSync })
    }
}
