/*
 * Drives the export settings screen and the calendar pickers through their shown texts and taps,
 * checking the preferences they write and the results they return. The settings screen and the
 * per-template screen start the picker for a result. Rather than running it, the tests take the
 * started request from the shadow activity and feed back a hand-made result Intent. The picker
 * itself is tested on its own, launched with an Intent built by pickerIntent. device() installs
 * the two-calendar provider and turns on paid features for the tests that need them.
 */
package app.zentalin.export.ui

import android.app.Activity
import android.content.Intent
import app.zentalin.R
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.common.data.realm.EventCalendar
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Preferences
import app.zentalin.export.TestDevice
import app.zentalin.host.Screens
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Calendar export settings (More tab → calendar export) and its calendar pickers, over a device calendar provider. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp")
class CalendarExportScreensTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = Preferences.get(app)

    /**
     * The ids and names mirror the provider set up in device(). Only Work is primary, and the
     * first test expects enabling export to pick it.
     */
    private val work = EventCalendar("1", "Work", "me@mail.example", "com.google", primary = true)
    private val family = EventCalendar("2", "Family", "me@mail.example", "com.google")

    /**
     * Takes the activity through its full start, then drains the main looper so that Compose has
     * shown its first texts before any assertion.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().get().also { Screens.idle() }

    /**
     * Supplies the extras the picker reads: the selected id, the id shown as the Default row,
     * whether None is offered, and the calendars to list in serialized form.
     */
    private fun pickerIntent(selected: String?, default: String? = null, includeEmpty: Boolean = false) =
        Intent(app, AndroidCalendarsActivity::class.java)
            .putExtra("includeEmpty", includeEmpty)
            .putExtra("defaultCalendarId", default)
            .putExtra(AndroidCalendarsActivity.SELECTED_CALENDAR_ID_EXTRA, selected)
            .putExtra("calendars", arrayOf(work.serializerCalendar(), family.serializerCalendar()))

    /**
     * Returns the shared module so a test can create templates in it. The provider handle is
     * dropped, because these tests check only what the screens show and store.
     */
    private fun device(): AppModule {
        TestDevice.calendarProvider(1L to "Work", 2L to "Family")
        return appModuleInstance.also { prefs.proFeaturesActive = true } // paid, set by test code
    }

    @Test
    fun enablingExportPicksThePrimaryCalendarAndStartExportRunsIt() {
        device()
        val screen = open(CalendarSyncActivity::class.java, Intent(app, CalendarSyncActivity::class.java))
        assertTrue(Screens.tap(screen, app.getString(R.string.enable_export)))
        assertTrue(prefs.calendarSyncEnabled)
        // Enabling only selects a calendar. The active id, checked after Start export, is a
        // separate preference.
        assertEquals("1", prefs.selectedCalendarSyncCalendarId)
        assertTrue(Screens.texts(screen).contains("Work"))

        assertTrue(Screens.tap(screen, app.getString(R.string.start_export)))
        assertEquals("1", prefs.activeCalendarSyncCalendarId)
        // No shift is stored, so the export ends at once and the status cell tells when it ran.
        Screens.waitUntil(20) { Screens.idle(1000); Screens.texts(screen).any { it.startsWith(app.getString(R.string.last_export)) } }
    }

    @Test
    fun anotherCalendarOffersTheExportAgainAndTurningItOffOffersTheDeletion() {
        device()
        prefs.calendarSyncEnabled = true
        prefs.activeCalendarSyncCalendarId = "1"
        val screen = open(CalendarSyncActivity::class.java, Intent(app, CalendarSyncActivity::class.java))
        // With sync already active on calendar 1 and nothing changed, the screen offers no Start
        // export.
        assertFalse(Screens.texts(screen).contains(app.getString(R.string.start_export)))

        // The default calendar row hands back "Family" from the picker.
        assertTrue(Screens.tap(screen, app.getString(R.string.default_calendar)))
        // The picker is never run. Its request is taken from the shadow and answered with id 2, as
        // the picker would answer when Family is tapped.
        val request = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra(AndroidCalendarsActivity.SELECTED_CALENDAR_ID_EXTRA, "2"))
        Screens.idle()
        assertEquals("2", prefs.selectedCalendarSyncCalendarId)
        assertTrue(Screens.texts(screen).containsAll(listOf("Family", app.getString(R.string.start_export))))

        // The same toggle now turns export off. It clears the active id and offers to delete the
        // shifts already exported.
        assertTrue(Screens.tap(screen, app.getString(R.string.enable_export)))
        assertFalse(prefs.calendarSyncEnabled)
        assertNull(prefs.activeCalendarSyncCalendarId)
        assertTrue(Screens.texts(screen).contains(app.getString(R.string.delete_exported_shifts)))
    }

    @Test
    fun calendarPickerReturnsTheTappedCalendar() {
        val picker = open(AndroidCalendarsActivity::class.java, pickerIntent(selected = "1"))
        assertTrue(Screens.tap(picker, "Family"))
        Screens.idle(100)
        // A single tap both sets RESULT_OK with the picked id and finishes the picker.
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals("2", shadowOf(picker).resultIntent.getStringExtra(AndroidCalendarsActivity.SELECTED_CALENDAR_ID_EXTRA))
    }

    @Test
    fun pickingTheDefaultCalendarReturnsNoIdAndNoneIsOffered() {
        // When a default is given, the Default row is labelled with that calendar's name in
        // brackets, and includeEmpty adds the None row.
        val picker = open(AndroidCalendarsActivity::class.java, pickerIntent(selected = "2", default = "1", includeEmpty = true))
        val none = EventCalendar.noneCalendar(app).name
        assertTrue(Screens.texts(picker).containsAll(listOf("${app.getString(R.string.Default)} (Work)", "Family", none)))
        assertTrue(Screens.tap(picker, "${app.getString(R.string.Default)} (Work)"))
        Screens.idle(100)
        val contract = AndroidCalendarsActivity.Contract()
        // Picking the Default row parses to null, just as a cancelled result does even when it
        // carries an id. None comes back as its own constant id.
        assertNull(contract.parseResult(shadowOf(picker).resultCode, shadowOf(picker).resultIntent))
        assertNull(contract.parseResult(Activity.RESULT_CANCELED, Intent().putExtra(AndroidCalendarsActivity.SELECTED_CALENDAR_ID_EXTRA, "2")))
        assertEquals(Constants.EXPORT_NONE_CALENDAR_ID,
            contract.parseResult(Activity.RESULT_OK, Intent().putExtra(AndroidCalendarsActivity.SELECTED_CALENDAR_ID_EXTRA, Constants.EXPORT_NONE_CALENDAR_ID)))
    }

    @Test
    fun aShiftTemplateGetsItsOwnExportCalendar() {
        val module = device()
        // The template is saved before the screen opens, since the screen lists it by its title
        // "Early".
        val template = runBlocking {
            module.calendarModule.calendarRepository.createDefaultCalendars()
            val job = module.calendarModule.calendarRepository.getCalendarsForTypeNotDeleted(CalendarType.Job).first()
            PreviewData.Template.copy(uuid = UUID.randomUUID().toString(), cloudId = null, calendar = job, title = "Early",
                archived = false, deleted = false)
                .also { module.templateModule.templateRepository.createTemplate(it) }
        }
        val intent = Intent(app, ShiftCalendarActivity::class.java)
            .putExtra("calendars", arrayOf(work.serializerCalendar(), family.serializerCalendar()))
            .putExtra("defaultCalendarId", "1")
        val screen = open(ShiftCalendarActivity::class.java, intent)
        // The rows appear only after the list has loaded, so the test waits for the Default row
        // before tapping.
        Screens.waitUntil { Screens.texts(screen).contains("${app.getString(R.string.Default)} (Work)") }

        assertTrue(Screens.tap(screen, "Early"))
        val request = shadowOf(screen).nextStartedActivityForResult
        // The per-template picker is handed the screen's default id, which it uses to label its
        // Default row.
        assertEquals("1", request.intent.getStringExtra("defaultCalendarId"))
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra(AndroidCalendarsActivity.SELECTED_CALENDAR_ID_EXTRA, "2"))
        Screens.waitUntil { Screens.texts(screen).contains("Family") }
        // Stored under the template's uuid in the selected map. The worker test feeds a map of the
        // same shape through the active preference.
        assertEquals(mapOf(template.uuid to "2"), prefs.selectedCalendarSyncShiftCalendarIds)
        // Once the template has a calendar of its own, its row no longer shows the Default label.
        assertFalse(Screens.texts(screen).contains("${app.getString(R.string.Default)} (Work)"))
    }
}
