package app.zentalin.templates.ui

import android.app.Activity
import android.content.Intent
import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.ui.edit.EditCalendarActivity
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.host.Screens
import app.zentalin.host.Screens.waitUntil
import app.zentalin.main.di.appModuleInstance
import app.zentalin.rotations.domain.models.RotationDay
import app.zentalin.rotations.ui.EditRotationActivity
import app.zentalin.templates.domain.Template
import app.zentalin.templates.ui.edit.EditTemplateActivity
import app.zentalin.templates.ui.list.TemplateArchiveListActivity
import kotlinx.coroutines.flow.first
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

/** The Shifts tab (TemplatesRootFragment → TemplatesRootScreen) as the tab bar opens it after the launcher. */
@RunWith(RobolectricTestRunner::class)
class TemplatesRootScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    private val templates get() = appModuleInstance.templateModule.templateRepository
    private lateinit var activity: Activity

    @Before
    fun openShiftsTab() {
        Screens.noAnimations()
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(app, LauncherActivity::class.java)).setup()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(TabbarActivity::class.java.name, next.component!!.className)
        activity = Robolectric.buildActivity(TabbarActivity::class.java, next).setup().get()
        runBlocking { templates.createTemplate(template("Early", archived = false)) }
        assertTrue(Screens.tap(activity, "Shifts"))
        waitUntil { "Early" in texts() }
    }

    @Test
    fun listsTheJobsTemplatesAndAddsOneForTheJob() {
        assertTrue(texts().containsAll(listOf(app.getString(R.string.calendar_default_name_job), "Early", app.getString(R.string.template_list_add_shift))))
        assertTrue(Screens.tap(activity, app.getString(R.string.template_list_add_shift)))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(EditTemplateActivity::class.java.name, started.component!!.className)
        assertEquals(Calendar.DefaultJobCalendarId.value, started.getStringExtra("jobCalendarId"))
    }

    @Test
    fun archivingATemplateMovesItToTheArchiveRow() {
        assertTrue(Screens.tap(activity, "Archive"))
        waitUntil { "Archived shifts (1)" in texts() }
        assertTrue(runBlocking { templates.observeTemplatesNotDeleted(true).first() }.single().title == "Early")
        assertTrue(Screens.tap(activity, "Archived shifts (1)"))
        assertEquals(TemplateArchiveListActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun archivingAnEditedTemplateKeepsTheEdit() {
        val early = runBlocking { templates.findTemplatesNotDeleted() }.single()
        runBlocking { templates.updateTemplate(early.copy(title = "Early2")) }
        waitUntil { "Early2" in texts() }
        assertTrue(Screens.tap(activity, "Archive"))
        waitUntil { "Archived shifts (1)" in texts() }
        assertEquals("Early2", runBlocking { templates.observeTemplatesNotDeleted(true).first() }.single().title)
    }

    @Test
    fun jobsSegmentOpensAJobAndAddsOne() {
        assertTrue(Screens.tap(activity, "Jobs"))
        waitUntil { texts().containsAll(listOf(app.getString(R.string.calendar_default_name_job), "Default", app.getString(R.string.calendar_add_job))) }
        assertTrue(Screens.tap(activity, app.getString(R.string.calendar_default_name_job)))
        val edit = shadowOf(app).nextStartedActivity
        assertEquals(EditCalendarActivity::class.java.name, edit.component!!.className)
        assertEquals(Calendar.DefaultJobCalendarId.value, edit.getStringExtra("calendarId"))
        assertTrue(Screens.tap(activity, app.getString(R.string.calendar_add_job)))
        val add = shadowOf(app).nextStartedActivity
        assertEquals(EditCalendarActivity::class.java.name, add.component!!.className)
        assertEquals(null, add.getStringExtra("calendarId"))
    }

    @Test
    fun rotationsSegmentOpensARotationAndAddsOne() {
        val rotations = appModuleInstance.rotationModule.rotationRepository
        runBlocking { rotations.createRotation("Rota", listOf(RotationDay(null, listOf("t-Early"), 0)), 3) }
        assertTrue(Screens.tap(activity, "Rotations"))
        waitUntil { texts().containsAll(listOf("Rota", app.getString(R.string.rotation_list_add_rotation))) }
        assertTrue(Screens.tap(activity, "Rota"))
        val edit = shadowOf(app).nextStartedActivity
        assertEquals(EditRotationActivity::class.java.name, edit.component!!.className)
        assertEquals(runBlocking { rotations.observeRotationsNotDeleted().first() }.single().uuid, edit.getStringExtra("uuid"))
        assertTrue(Screens.tap(activity, app.getString(R.string.rotation_list_add_rotation)))
        val add = shadowOf(app).nextStartedActivity
        assertEquals(EditRotationActivity::class.java.name, add.component!!.className)
        assertEquals(null, add.getStringExtra("uuid"))
    }

    private fun template(title: String, archived: Boolean): Template = runBlocking {
        val job = appModuleInstance.calendarModule.calendarRepository.getCalendar(Calendar.DefaultJobCalendarId)!!
        TemplateDummy("t-$title").toDomain().copy(title = title, abbreviation = title.take(1), archived = archived, calendar = job)
    }

    private fun texts(): List<String> = Screens.texts(activity)
}
