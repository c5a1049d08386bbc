/*
 * Drives EditTemplateActivity under Robolectric through the texts it shows, then reads the
 * template repository to check what was saved. The @Before step seeds the default calendars. Each
 * test then opens the activity with one intent extra through open(), works the sheets with
 * Screens.tap/type/waitUntil, and usually ends with done(), whose finish is the moment the stored
 * template is checked. store() and secondJob() write straight into the repositories before open(),
 * so the screen finds that data when it starts. The activity field is only set by open(), so every
 * helper that reads it must run after open().
 */
package app.zentalin.templates.ui.edit

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.view.CircleView
import app.zentalin.host.Screens
import app.zentalin.host.Screens.tap
import app.zentalin.host.Screens.texts
import app.zentalin.host.Screens.type
import app.zentalin.host.Screens.waitUntil
import app.zentalin.main.di.appModuleInstance
import app.zentalin.templates.domain.Template
import app.zentalin.templates.ui.ColorKeyboardFragment
import app.zentalin.templates.ui.ShiftsUi.countLabelled
import app.zentalin.templates.ui.ShiftsUi.tapLabelled
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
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

/** EditTemplateActivity as the Shifts list opens it: "Add shift" of a job (extra jobCalendarId) or a template row (extra uuid). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class EditTemplateActivityTest {

    /**
     * The Robolectric application, used to resolve string resources and to build the intent in
     * open().
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so each use reads appModuleInstance at call time
     * instead of at test construction.
     */
    private val templates get() = appModuleInstance.templateModule.templateRepository
    private val calendars get() = appModuleInstance.calendarModule.calendarRepository
    /**
     * Set only by open(); enterTitle(), done() and the direct Done lookup read it, so they fail
     * with an uninitialized-property error if called before open().
     */
    private lateinit var activity: Activity

    @Before
    fun defaultJob() {
        // Needed by every test: store() and the job extras use Calendar.DefaultJobCalendarId, and
        // store() uses getCalendar(...)!!, which would throw without this step.
        runBlocking { calendars.createDefaultCalendars() }
    }

    @Test
    fun createsATemplateForTheJobFromTheTitleSheet() {
        // The jobCalendarId extra takes the new-template path, whose title sheet opens by itself
        // (see enterTitle).
        open("jobCalendarId", Calendar.DefaultJobCalendarId.value)
        enterTitle("Night")
        // Once the title sheet has closed, the edit screen itself shows the Back string.
        assertTrue(app.getString(R.string.Back) in Screens.texts(activity))
        done()

        val saved = runBlocking { templates.findTemplatesNotDeleted() }.single()
        assertEquals("Night", saved.title)
        // The abbreviation comes from the title: "Night" gives its first two letters in capitals,
        // "NI".
        assertEquals("NI", saved.abbreviation)
        assertEquals(Calendar.DefaultJobCalendarId, saved.calendar.calendarId)
    }

    @Test
    fun doneTappedTwiceQuicklySavesTheNewTemplateOnce() {
        open("jobCalendarId", Calendar.DefaultJobCalendarId.value)
        enterTitle("Night")
        waitUntil { "Done" in Screens.texts(activity) }
        // The Done button's OnClick action is taken from the semantics tree so it can be invoked
        // twice in a row, with no wait between the two clicks.
        val tapDone = Screens.composeRoots(activity.window.decorView).firstNotNullOf { root ->
            Screens.find(root.semanticsOwner.rootSemanticsNode) { n ->
                n.config.getOrNull(SemanticsActions.OnClick) != null &&
                    n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Done" } == true
            }
        }.config[SemanticsActions.OnClick].action!!
        tapDone()
        tapDone()
        waitUntil { activity.isFinishing }
        // A list of exactly one "Night" shows that the second click did not store a second
        // template.
        assertEquals(listOf("Night"), runBlocking { templates.findTemplatesNotDeleted() }.map { it.title })
    }

    @Test
    fun jobSelectionSheetPutsTheNewTemplateIntoTheChosenJob() {
        // The second job must exist before open() so that the job sheet lists it.
        secondJob()
        open("jobCalendarId", Calendar.DefaultJobCalendarId.value)
        enterTitle("Late")
        tap("Job")
        waitUntil { app.getString(R.string.calendar_my_jobs) in texts() }
        tap("Second job")
        waitUntil { app.getString(R.string.calendar_my_jobs) !in texts() && "Second job" in Screens.texts(activity) }
        done()
        // "job-2" is the id secondJob() gives the extra calendar.
        assertEquals(CalendarId("job-2"), runBlocking { templates.findTemplatesNotDeleted() }.single().calendar.calendarId)
    }

    @Test
    fun archivesTheStoredTemplateAfterConfirming() {
        val stored = store("Early")
        open("uuid", stored.uuid)
        tap("Archive")
        // After the first tap a confirmation also shows "Archive", so two matches mean it is up;
        // the second tap confirms.
        waitUntil { texts().count { it == "Archive" } == 2 }
        tap("Archive")
        waitUntil { activity.isFinishing }
        // The template is still found by its uuid, now flagged as archived rather than removed.
        assertTrue(runBlocking { templates.findTemplateByUuid(stored.uuid) }!!.archived)
    }

    @Test
    fun copySheetDuplicatesTheTemplateIntoAnotherJob() {
        secondJob()
        val stored = store("Early")
        open("uuid", stored.uuid)
        tap("Copy")
        waitUntil { app.getString(R.string.copy_template_select_job_title) in texts() }
        tap("Second job")
        // The copy shows nothing on screen to wait for, so the test polls until a second
        // non-deleted template is stored.
        waitUntil { runBlocking { templates.findTemplatesNotDeleted() }.size == 2 }
        val copy = runBlocking { templates.findTemplatesNotDeleted() }.single { it.uuid != stored.uuid }
        assertEquals(CalendarId("job-2"), copy.calendar.calendarId)
        // The copy keeps the original title followed by a space and more text.
        assertTrue(copy.title.startsWith("Early "))
    }

    @Test
    fun locationSheetSetsTheLocationAndTheApplyDialogPassesItToPlannedShifts() {
        val stored = store("Early")
        // A shift on tomorrow's date made from the template gives the apply dialog exactly one
        // planned entry, matching the count 1 checked below.
        val shift = runBlocking {
            appModuleInstance.eventModule.zentalinEventRepository
                .createShiftWithTemplate(CalendarDay(LocalDate.now().plusDays(1)), stored, null, null)
        }
        // The permission is granted before open(); the test does not handle a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        open("uuid", stored.uuid)
        tap("Location")
        waitUntil { "Enter a place" in texts() }
        type("Main street 1")
        waitUntil { "Main street 1" in texts() }
        tap("Done")
        waitUntil { "Apply location" in texts() }
        tap("Apply location")
        // The confirm button's label is the override message formatted with 1, the one shift
        // created above.
        waitUntil { app.getString(R.string.messagebox_override_entries, 1) in texts() }
        tap(app.getString(R.string.messagebox_override_entries, 1))
        // Applying updates the stored event, which is polled here; the template's own location is
        // only checked after done().
        waitUntil { eventLocation(shift) == "Main street 1" }
        done()
        assertEquals("Main street 1", runBlocking { templates.findTemplateByUuid(stored.uuid) }!!.location?.address1)
    }

    @Test
    fun notificationSheetAddsAPresetNotification() {
        val stored = store("Early")
        open("uuid", stored.uuid)
        tap("Notification")
        waitUntil { "5 minutes before start" in texts() }
        tap("5 minutes before start")
        waitUntil { "5 minutes before start" in Screens.texts(activity) }
        done()
        // 300.0 is the "5 minutes before start" preset in seconds (5 × 60); a delta of 0.0
        // requires an exact match.
        assertEquals(300.0, runBlocking { templates.findTemplateByUuid(stored.uuid) }!!.notifications.single().offset, 0.0)
    }

    @Test
    fun colorKeyboardSetsTheTemplateColor() {
        val stored = store("Early")
        open("uuid", stored.uuid)
        tap("Icon")
        // The icon sheet shows two "More" labels; tapLabelled returns true only when it found one
        // to tap.
        waitUntil { countLabelled("More") == 2 }
        assertTrue(tapLabelled("More"))
        val fragments = (activity as FragmentActivity).supportFragmentManager
        waitUntil { fragments.fragments.any { it is ColorKeyboardFragment } }
        val grid = fragments.fragments.filterIsInstance<ColorKeyboardFragment>().single().recyclerView!!
        // Waits until the grid has items and laid-out children; with zero children the search
        // below would find no cell.
        waitUntil { (grid.adapter?.itemCount ?: 0) > 0 && grid.childCount > 0 }
        // Takes the first visible cell whose color differs from the stored one, so the saved color
        // shows the change; first() throws if every cell matches.
        val cell = (0 until grid.childCount).map { grid.getChildAt(it) as CircleView }.first { it.color != stored.color }
        cell.performClick()
        waitUntil { "Done" in Screens.texts(activity) }
        done()
        assertEquals(cell.color, runBlocking { templates.findTemplateByUuid(stored.uuid) }!!.color)
    }

    /**
     * Builds an intent with one string extra; setup() takes the activity through create, start and
     * resume, and the "Title" text marks the screen as loaded.
     */
    private fun open(extra: String, value: String) {
        val intent = Intent(app, EditTemplateActivity::class.java).putExtra(extra, value)
        activity = Robolectric.buildActivity(EditTemplateActivity::class.java, intent).setup().get()
        waitUntil { "Title" in Screens.texts(activity) }
    }

    /** A new template opens its title sheet by itself. */
    private fun enterTitle(title: String) {
        // The title sheet's hint string shows that the sheet is open before typing starts.
        waitUntil { app.getString(R.string.title_day_night_vacation) in texts() }
        type(title)
        waitUntil { title in texts() }
        tap("Done")
        // After the sheet closes, the typed title must appear on the edit screen itself.
        waitUntil { title in Screens.texts(activity) }
    }

    /** The footer's Done saves and closes the screen. */
    private fun done() {
        waitUntil { "Done" in Screens.texts(activity) }
        tap("Done")
        waitUntil { activity.isFinishing }
    }

    /**
     * TemplateDummy's argument becomes the uuid ("t-Early"); the copy takes the title, its first
     * two characters as abbreviation, and the default job, and the template returned is the one
     * created.
     */
    private fun store(title: String): Template = runBlocking {
        val job = calendars.getCalendar(Calendar.DefaultJobCalendarId)!!
        TemplateDummy("t-$title").toDomain().copy(title = title, abbreviation = title.take(2), calendar = job)
            .also { templates.createTemplate(it) }
    }

    /**
     * A copy of the default job with id "job-2" and name "Second job", which the job and copy
     * sheets then list.
     */
    private fun secondJob() = runBlocking {
        calendars.createCalendar(Calendar.createDefaultJob(app.resources).copy(calendarId = CalendarId("job-2"), name = "Second job"))
    }

    /**
     * single() throws unless the uuid matches exactly one event; null means the event has no
     * location.
     */
    private fun eventLocation(uuid: String): String? = runBlocking {
        appModuleInstance.eventModule.zentalinEventRepository.findEventsByUuids(listOf(uuid)).single().location?.address1
    }
}
