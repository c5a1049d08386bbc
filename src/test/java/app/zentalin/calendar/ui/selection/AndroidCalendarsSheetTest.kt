/*
 * Opens the More tab's device-calendar sheet over two fake device calendars and checks what a tap
 * does. openSheet builds a fresh TabbarActivity each time and returns the dialog's window, so
 * texts and taps are looked up in the sheet and not in the activity. With pro a tap adds or
 * removes the calendar's id; without pro it starts the paywall; without permission the sheet's
 * button depends on the rationale flag.
 */
package app.zentalin.calendar.ui.selection

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.zentalin.R
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.common.utils.Preferences
import app.zentalin.event.data.androidCalendarPermissions
import app.zentalin.export.TestDevice
import app.zentalin.host.Screens
import app.zentalin.purchase.paywall.ui.PaywallActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** More tab → device calendars: the sheet lists the device's calendars; a tap shows or hides one (pro only). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp")
class AndroidCalendarsSheetTest {

    /**
     * Both getters look up the application on each use, so each test gets the application and
     * preferences of its own run.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = Preferences.get(app)

    @Before
    fun setUp() {
        Screens.noAnimations()
        // Two device calendars with ids 1 and 2, which the preferences later hold as the strings
        // "1" and "2".
        TestDevice.calendarProvider(1L to "Work", 2L to "Family")
    }

    private fun openSheet(): View {
        val tabbar = Robolectric.buildActivity(TabbarActivity::class.java, Intent(app, TabbarActivity::class.java)).setup().get()
        // Each idle gives the screen 500 ms to settle before the next tap looks for a text.
        Screens.idle(500)
        assertTrue(Screens.tap(tabbar, app.getString(R.string.More)))
        Screens.idle(500)
        assertTrue(Screens.tap(tabbar, app.getString(R.string.ios_calendar_events)))
        Screens.idle(500)
        // The sheet is found by its fragment tag; the cast fails the test if some other fragment
        // holds that tag.
        val sheet = (tabbar as FragmentActivity).supportFragmentManager.findFragmentByTag("AndroidCalendarsSheet") as DialogFragment
        return sheet.dialog!!.window!!.decorView
    }

    @Test
    fun tappingACalendarShowsItInTheApp() {
        prefs.proFeaturesActive = true // paid, set by test code
        val sheet = openSheet()
        Screens.waitUntil { Screens.texts(sheet).containsAll(listOf("Work", "Family")) }
        assertTrue(Screens.texts(sheet).containsAll(listOf("Work", "Family")))
        assertTrue(Screens.tap(sheet, "Family"))
        // The first tap on Family adds its id, and the second tap removes it, leaving an empty
        // set.
        assertEquals(setOf("2"), prefs.calendarActiveIds.toSet())
        assertTrue(Screens.tap(sheet, "Family"))
        assertEquals(setOf<String>(), prefs.calendarActiveIds.toSet())
    }

    @Test
    fun withoutProATapOpensThePaywallAndChangesNothing() {
        val sheet = openSheet()
        Screens.waitUntil { "Work" in Screens.texts(sheet) }
        assertTrue(Screens.tap(sheet, "Work"))
        assertEquals(PaywallActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The paywall was opened, but no calendar id was stored.
        assertTrue(prefs.calendarActiveIds.isEmpty())
    }

    @Test
    fun withoutAccessTheSheetOffersTheRequestUntilTheSystemNoLongerAsks() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // The system's rationale flag: unset before the first request, set after one denial, unset again for good.
        for ((rationale, shown) in listOf(false to R.string.show_more, true to R.string.show_more, false to R.string.ios_settings)) {
            // Each round sets the flag for every permission in androidCalendarPermissions and then
            // opens a new sheet, so the first two rounds expect show_more and the third expects
            // ios_settings.
            androidCalendarPermissions.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, rationale) }
            val sheet = openSheet()
            Screens.waitUntil { app.getString(shown) in Screens.texts(sheet) }
            assertTrue(app.getString(shown) in Screens.texts(sheet))
        }
    }
}
