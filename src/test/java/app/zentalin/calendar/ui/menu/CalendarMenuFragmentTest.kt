/*
 * Drives the Calendar tab's drawer and the default-calendar setup. The first test stores a shift
 * for today, finds it in the month view's row for today, and toggles the single job calendar from
 * the drawer, checking both the repository's selected flag and the month view. The second test
 * sets the old skip preferences and checks that createDefaultCalendars leaves the event calendar
 * unselected and the job calendar selected.
 */
package app.zentalin.calendar.ui.menu

import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.ui.calendarApp
import app.zentalin.event.ui.launchTabbar
import app.zentalin.event.ui.monthFragment
import app.zentalin.event.ui.drawFor
import app.zentalin.event.ui.storeShift
import app.zentalin.event.ui.weekView
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The Calendar tab's drawer (CalendarMenuFragment in TabbarActivity's layout): a job's visibility. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the drawer settles while drawn
class CalendarMenuFragmentTest {

    @Test
    fun theDrawerHidesAJobsShiftsFromTheMonthAndShowsThemAgain() {
        val module = calendarApp()
        val calendars = module.calendarModule.calendarRepository
        // single() throws unless the app built by calendarApp has exactly one job calendar that
        // isn't deleted.
        val job = runBlocking { calendars.getCalendarsForTypeNotDeleted(CalendarType.Job).single() }
        val today = CalendarDay.fromDate(Date())
        storeShift(today, "Late shift")
        val activity = launchTabbar()
        val month = monthFragment(activity)
        // Titles in today's cell, found by its date int; orEmpty yields an empty list when the
        // week view has no entry for that day.
        fun shownToday() = weekView(month, today).entries[today.toDateInt()].orEmpty().map { it.title }
        Screens.waitUntil { shownToday() == listOf("Late shift") }
        assertEquals(listOf("Late shift"), shownToday())

        activity.findViewById<View>(R.id.calendar_button_calendar_menu).performClick()
        // Draws the window for 600 ms so that the drawer can finish opening before its visibility
        // is checked.
        drawFor(activity.window.decorView, 600)
        assertTrue(activity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerVisible(GravityCompat.START))

        // Tapping the job's row in the drawer is expected to clear its selected flag, after which
        // the month view drops its shift.
        Screens.tap(job.name)
        Screens.waitUntil { !runBlocking { calendars.getCalendar(job.calendarId) }!!.selected }
        Screens.waitUntil { shownToday().isEmpty() }

        // A second tap on the same row selects the job again, so the shift comes back.
        Screens.tap(job.name)
        Screens.waitUntil { shownToday().isNotEmpty() }
        assertTrue(runBlocking { calendars.getCalendar(job.calendarId) }!!.selected)
    }

    @Test
    fun anOlderVersionsHiddenEventsStayHiddenInTheNewEventsCalendar() {
        Screens.noAnimations()
        val module = appModuleInstance
        val calendars = module.calendarModule.calendarRepository
        runBlocking { calendars.getCalendars() } // the database opens first, as at the app's start
        // A user of an older version who had hidden Zentalin events, right after the database's 1-to-2 migration.
        module.preferences.calendarSkipZentalin = true
        module.preferences.skipZentalinNeedsMigration = true

        // Both preferences are already set at this point, so this call sees the same state the app
        // would see after the migration.
        runBlocking { calendars.createDefaultCalendars() }

        assertFalse(runBlocking { calendars.getCalendar(Calendar.DefaultEventCalendarId) }!!.selected)
        assertTrue(runBlocking { calendars.getCalendar(Calendar.DefaultJobCalendarId) }!!.selected)
    }
}
