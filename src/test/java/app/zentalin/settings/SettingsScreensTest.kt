/*
 * Opens single settings activities directly with Robolectric and checks three effects of a choice:
 * the stored Preferences value, the platform state where the choice applies to one, and the count
 * of matching broadcasts. Activities that return a value are chained by hand. The intent taken
 * from nextStartedActivityForResult opens the next screen, and that screen's result is delivered
 * back with receiveResult, because the separately built activities are not linked. The week-number
 * test drives the Gallery wheel with synthetic touch events from drag.
 */
package app.zentalin.settings

import android.app.Activity
import android.app.UiModeManager
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.zentalin.R
import app.zentalin.common.ui.view.gallery.Gallery
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.TimeFormat
import app.zentalin.host.Screens
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The settings screens opened from the More tab: a tap stores the choice and tells the app (broadcast). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp")
class SettingsScreensTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = Preferences.get(app)

    /**
     * Builds the activity through setup and then idles, so work the activity posts runs before the
     * caller asserts.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get().also { Screens.idle() }

    /**
     * Counts all broadcasts with this action sent so far in the test, which makes the result a
     * running total.
     */
    private fun broadcast(action: String) = shadowOf(app).broadcastIntents.count { it.action == action }

    /**
     * Fails with the missing text in the message when no view showing it could be tapped.
     */
    private fun tap(activity: Activity, text: String) = assertTrue("\"$text\" on screen", Screens.tap(activity, text))

    @Test
    fun darkModeChoiceIsStoredAndBroadcast() {
        val screen = open(DarkModeActivity::class.java)
        tap(screen, app.getString(R.string.On))
        assertEquals(1, prefs.darkTheme)
        // The choice is applied to the platform too: the UiModeManager shadow records night mode
        // as on.
        assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf(app.getSystemService(UiModeManager::class.java)).applicationNightMode)
        assertEquals(1, broadcast(Constants.NOTIFICATION_THEME_CHANGED))
    }

    @Test
    fun timeFormatChoiceIsStoredAndBroadcast() {
        val screen = open(TimeFormatActivity::class.java)
        // The 24-hour option is tapped by its sample time.
        tap(screen, "14:30")
        assertEquals(TimeFormat.twentyFour, prefs.timeFormat)
        assertEquals(1, broadcast(Constants.NOTIFICATION_PREF_CHANGED))
    }

    @Test
    fun firstWeekdayIsStoredAndTheScreenCloses() {
        val screen = open(WeekdayActivity::class.java)
        val calUtil = CalUtil.get(app)
        tap(screen, calUtil.stringForWeekDay(CalUtil.MONDAY))
        assertEquals(CalUtil.MONDAY, calUtil.firstWeeday())
        assertEquals(1, broadcast(Constants.NOTIFICATION_PREF_CHANGED))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun displayOptionTodaySmallIsStoredAndBroadcast() {
        val screen = open(DisplayOptionsActivity::class.java)
        tap(screen, app.getString(R.string.Small))
        assertTrue(prefs.todaySmall)
        assertEquals(1, broadcast(Constants.NOTIFICATION_PREF_CHANGED))
    }

    @Test
    fun customWeekNumbersTakeTheWeeksChosenOnTheWeeksScreen() {
        val screen = open(WeekNumberActivity::class.java)
        tap(screen, app.getString(R.string.Custom))
        assertTrue(prefs.weekNumbers && prefs.customWeekNumbers)
        tap(screen, app.getString(R.string.number_of_weeks))
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(WeekNumberWeeksActivity::class.java.name, request.intent.component!!.className)
        // The weeks screen is started with 52 as its current value.
        assertEquals(52, request.intent.getIntExtra("weeks", 0))

        // The weeks screen: drag the picker wheel up by a few rows, then go back.
        val weeks = open(WeekNumberWeeksActivity::class.java, request.intent)
        val picker = gallery(weeks.window.decorView)!!
        // Dragging up by three row heights scrolls the wheel toward higher numbers, so the chosen
        // value must then exceed 52.
        drag(picker, -picker.getChildAt(0).height * 3)
        val chosen = weeks.weeks
        assertTrue("picker moved from 52 (now $chosen)", chosen > 52)
        // Going back is what sets RESULT_OK together with the chosen weeks.
        weeks.onBackPressedDispatcher.onBackPressed()
        val result = shadowOf(weeks)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The weeks screen's result is delivered by hand, because the two activities were built
        // separately.
        shadowOf(screen).receiveResult(request.intent, result.resultCode, result.resultIntent)
        assertEquals(chosen, prefs.customWeekNumberWeeks)
        // The second broadcast comes from the weeks value received, the first from the Custom tap.
        assertEquals(2, broadcast(Constants.NOTIFICATION_PREF_CHANGED))
    }

    @Test
    fun holidayScreensStoreCountryAndRegionAndShowItsHolidays() {
        val holidays = open(HolidayActivity::class.java)
        holidays.findViewById<View>(R.id.holiday_view_choose_button).performClick()
        val toCountry = shadowOf(holidays).nextStartedActivityForResult
        val countries = open(HolidayRegionActivity::class.java, toCountry.intent)
        // The country row is found by the name Locale gives the DE code in the test's locale.
        tap(countries, Locale("", "DE").displayCountry)
        assertEquals("DE", prefs.holidayCountry)

        val toRegion = shadowOf(countries).nextStartedActivityForResult
        val regions = open(HolidayRegionActivity::class.java, toRegion.intent)
        // Choosing a region finishes the screen and turns on that region's holidays, EPIPHANY
        // among them.
        tap(regions, "Bayern")
        assertTrue(regions.isFinishing)
        assertTrue("EPIPHANY" in prefs.holidayActiveDays)

        // The picked title goes back through both levels to the holiday list, which now lists the country's holidays.
        shadowOf(countries).receiveResult(toRegion.intent, shadowOf(regions).resultCode, shadowOf(regions).resultIntent)
        // The country screen finishes once the region result reaches it.
        assertTrue(countries.isFinishing)
        shadowOf(holidays).receiveResult(toCountry.intent, shadowOf(countries).resultCode, shadowOf(countries).resultIntent)
        Screens.idle()
        val shown = Screens.texts(holidays)
        assertTrue(shown.toString(), app.getString(R.string.holidays_for_have_been_activated, "Bayern") in shown)
        // Tapping a listed holiday toggles it off, while the country stays set.
        tap(holidays, "Heilige Drei Könige")
        assertFalse("EPIPHANY" in prefs.holidayActiveDays)
        assertNotNull(prefs.holidayCountry)
    }

    @Test
    fun countryFlagsAreBuiltFromTheCountryCode() {
        val countries = open(HolidayRegionActivity::class.java)
        assertTrue(Screens.texts(countries).contains("\uD83C\uDDE9\uD83C\uDDEA")) // Germany's row shows DE's flag
        assertEquals("\uD83C\uDDEC\uD83C\uDDE7", countries.countryCodeToEmoji("uk")) // UK is flagged as GB
        assertEquals("\uD83C\uDDE6\uD83C\uDDF9", countries.countryCodeToEmoji("at"))
        // A one-letter code and null both yield an empty string.
        assertEquals("", countries.countryCodeToEmoji("D"))
        assertEquals("", countries.countryCodeToEmoji(null))
    }

    /**
     * Depth-first search that returns the first Gallery in the view tree, or null.
     */
    private fun gallery(v: View): Gallery? =
        v as? Gallery ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { gallery(g.getChildAt(it)) } }

    /** A finger drag on [view] by [dy] pixels (negative: up), then let go. */
    private fun drag(view: View, dy: Int) {
        val t = SystemClock.uptimeMillis()
        val x = view.width / 2f
        val y = view.height / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Ten moves 16 ms apart each add a tenth of dy; for a dy of -300 the finger ends 300 px
        // higher.
        for (i in 1..10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0))
        }
        // The finger lifts 400 ms after touch-down, at the full offset.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0))
        // A full second lets the wheel settle before the chosen value is read.
        Screens.idle(1000)
    }
}
