package app.zentalin.templates.ui.edit

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.view.CircleView
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import app.zentalin.templates.domain.Template
import app.zentalin.templates.ui.ColorKeyboardFragment
import app.zentalin.templates.ui.ShiftsUi.countLabelled
import app.zentalin.templates.ui.ShiftsUi.setText
import app.zentalin.templates.ui.ShiftsUi.settle
import app.zentalin.templates.ui.ShiftsUi.tap
import app.zentalin.templates.ui.ShiftsUi.tapLabelled
import app.zentalin.templates.ui.ShiftsUi.texts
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

    private val app = RuntimeEnvironment.getApplication()
    private val templates get() = appModuleInstance.templateModule.templateRepository
    private val calendars get() = appModuleInstance.calendarModule.calendarRepository
    private lateinit var activity: Activity

    @Before
    fun defaultJob() {
        runBlocking { calendars.createDefaultCalendars() }
    }

    @Test
    fun createsATemplateForTheJobFromTheTitleSheet() {
        open("jobCalendarId", Calendar.DefaultJobCalendarId.value)
        enterTitle("Night")
        done()

        val saved = runBlocking { templates.findTemplatesNotDeleted() }.single()
        assertEquals("Night", saved.title)
        assertEquals("NI", saved.abbreviation)
        assertEquals(Calendar.DefaultJobCalendarId, saved.calendar.calendarId)
    }

    @Test
    fun jobSelectionSheetPutsTheNewTemplateIntoTheChosenJob() {
        secondJob()
        open("jobCalendarId", Calendar.DefaultJobCalendarId.value)
        enterTitle("Late")
        assertTrue(tap("Job"))
        assertTrue(settle { app.getString(R.string.calendar_my_jobs) in texts() })
        assertTrue(tap("Second job"))
        assertTrue(settle { app.getString(R.string.calendar_my_jobs) !in texts() && "Second job" in Screens.texts(activity) })
        done()
        assertEquals(CalendarId("job-2"), runBlocking { templates.findTemplatesNotDeleted() }.single().calendar.calendarId)
    }

    @Test
    fun archivesTheStoredTemplateAfterConfirming() {
        val stored = store("Early")
        open("uuid", stored.uuid)
        assertTrue(tap("Archive"))
        assertTrue(settle { texts().count { it == "Archive" } == 2 })
        assertTrue(tap("Archive"))
        assertTrue(settle { activity.isFinishing })
        assertTrue(runBlocking { templates.findTemplateByUuid(stored.uuid) }!!.archived)
    }

    @Test
    fun copySheetDuplicatesTheTemplateIntoAnotherJob() {
        secondJob()
        val stored = store("Early")
        open("uuid", stored.uuid)
        assertTrue(tap("Copy"))
        assertTrue(settle { app.getString(R.string.copy_template_select_job_title) in texts() })
        assertTrue(tap("Second job"))
        assertTrue(settle { runBlocking { templates.findTemplatesNotDeleted() }.size == 2 })
        val copy = runBlocking { templates.findTemplatesNotDeleted() }.single { it.uuid != stored.uuid }
        assertEquals(CalendarId("job-2"), copy.calendar.calendarId)
        assertTrue(copy.title.startsWith("Early "))
    }

    @Test
    fun locationSheetSetsTheLocationAndTheApplyDialogPassesItToPlannedShifts() {
        val stored = store("Early")
        val shift = runBlocking {
            appModuleInstance.eventModule.zentalinEventRepository
                .createShiftWithTemplate(CalendarDay(LocalDate.now().plusDays(1)), stored, null, null)
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        open("uuid", stored.uuid)
        assertTrue(tap("Location"))
        assertTrue(settle { "Enter a place" in texts() })
        assertTrue(setText("Main street 1"))
        assertTrue(settle { "Main street 1" in texts() })
        assertTrue(tap("Done"))
        assertTrue(settle { "Apply location" in texts() })
        assertTrue(tap("Apply location"))
        assertTrue(settle { app.getString(R.string.messagebox_override_entries, 1) in texts() })
        assertTrue(tap(app.getString(R.string.messagebox_override_entries, 1)))
        assertTrue(settle { eventLocation(shift) == "Main street 1" })
        done()
        assertEquals("Main street 1", runBlocking { templates.findTemplateByUuid(stored.uuid) }!!.location?.address1)
    }

    @Test
    fun notificationSheetAddsAPresetNotification() {
        val stored = store("Early")
        open("uuid", stored.uuid)
        assertTrue(tap("Notification"))
        assertTrue(settle { "5 minutes before start" in texts() })
        assertTrue(tap("5 minutes before start"))
        assertTrue(settle(400) { "5 minutes before start" in Screens.texts(activity) })
        done()
        assertEquals(300.0, runBlocking { templates.findTemplateByUuid(stored.uuid) }!!.notifications.single().offset, 0.0)
    }

    @Test
    fun colorKeyboardSetsTheTemplateColor() {
        val stored = store("Early")
        open("uuid", stored.uuid)
        assertTrue(tap("Icon"))
        assertTrue(settle { countLabelled("More") == 2 })
        assertTrue(tapLabelled("More"))
        val fragments = (activity as FragmentActivity).supportFragmentManager
        assertTrue(settle { fragments.fragments.any { it is ColorKeyboardFragment } })
        val grid = fragments.fragments.filterIsInstance<ColorKeyboardFragment>().single().recyclerView!!
        assertTrue(settle { (grid.adapter?.itemCount ?: 0) > 0 && grid.childCount > 0 })
        val cell = (0 until grid.childCount).map { grid.getChildAt(it) as CircleView }.first { it.color != stored.color }
        cell.performClick()
        assertTrue(settle { "Done" in Screens.texts(activity) })
        done()
        assertEquals(cell.color, runBlocking { templates.findTemplateByUuid(stored.uuid) }!!.color)
    }

    private fun open(extra: String, value: String) {
        val intent = Intent(app, EditTemplateActivity::class.java).putExtra(extra, value)
        activity = Robolectric.buildActivity(EditTemplateActivity::class.java, intent).setup().get()
        settle { "Title" in Screens.texts(activity) }
    }

    /** A new template opens its title sheet by itself. */
    private fun enterTitle(title: String) {
        assertTrue(settle(1000) { app.getString(R.string.title_day_night_vacation) in texts() })
        assertTrue(setText(title))
        assertTrue(settle { title in texts() })
        assertTrue(tap("Done"))
        assertTrue(settle { title in Screens.texts(activity) })
    }

    /** The footer's Done saves and closes the screen. */
    private fun done() {
        assertTrue(settle { "Done" in Screens.texts(activity) })
        assertTrue(tap("Done"))
        assertTrue(settle { activity.isFinishing })
    }

    private fun store(title: String): Template = runBlocking {
        val job = calendars.getCalendar(Calendar.DefaultJobCalendarId)!!
        TemplateDummy("t-$title").toDomain().copy(title = title, abbreviation = title.take(2), calendar = job)
            .also { templates.createTemplate(it) }
    }

    private fun secondJob() = runBlocking {
        calendars.createCalendar(Calendar.createDefaultJob(app.resources).copy(calendarId = CalendarId("job-2"), name = "Second job"))
    }

    private fun eventLocation(uuid: String): String? = runBlocking {
        appModuleInstance.eventModule.zentalinEventRepository.findEventsByUuids(listOf(uuid)).single().location?.address1
    }
}
