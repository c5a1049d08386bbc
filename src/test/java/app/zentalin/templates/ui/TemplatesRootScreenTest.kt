/*
 * Opens the tab bar from the launcher, adds one active template to the default job calendar and
 * shows the Shifts tab before each test. Tests tap Compose nodes, feed raw touch gestures to the
 * window and check results in the repositories and in the intents started. Helpers find rows by
 * their text and bounds and replay finger drags; a row that is not found throws.
 */
package app.zentalin.templates.ui

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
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
    /**
     * A getter, so each use reads the repository from appModuleInstance at that moment.
     */
    private val templates get() = appModuleInstance.templateModule.templateRepository
    private lateinit var activity: Activity

    @Before
    fun openShiftsTab() {
        Screens.noAnimations()
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(app, LauncherActivity::class.java)).setup()
        val next = shadowOf(app).nextStartedActivity
        // Checks that the launcher went to the tab bar before building it from that intent.
        assertEquals(TabbarActivity::class.java.name, next.component!!.className)
        activity = Robolectric.buildActivity(TabbarActivity::class.java, next).setup().get()
        // Stored after the tab bar exists, so the tab must pick it up from the repository.
        runBlocking { templates.createTemplate(template("Early", archived = false)) }
        assertTrue(Screens.tap(activity, "Shifts"))
        waitUntil { "Early" in texts() }
    }

    @Test
    fun listsTheJobsTemplatesAndAddsOneForTheJob() {
        // The template is listed under the default job's name, with the add button.
        assertTrue(texts().containsAll(listOf(app.getString(R.string.calendar_default_name_job), "Early", app.getString(R.string.template_list_add_shift))))
        assertTrue(Screens.tap(activity, app.getString(R.string.template_list_add_shift)))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(EditTemplateActivity::class.java.name, started.component!!.className)
        // Adding a template passes the job's calendar id to the editor.
        assertEquals(Calendar.DefaultJobCalendarId.value, started.getStringExtra("jobCalendarId"))
    }

    @Test
    fun archivingATemplateMovesItToTheArchiveRow() {
        // Taps the row's Archive action by its text, without a swipe.
        assertTrue(Screens.tap(activity, "Archive"))
        waitUntil { "Archived shifts (1)" in texts() }
        // Called with true, the flow holds exactly one template, still titled Early.
        assertTrue(runBlocking { templates.observeTemplatesNotDeleted(true).first() }.single().title == "Early")
        assertTrue(Screens.tap(activity, "Archived shifts (1)"))
        assertEquals(TemplateArchiveListActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun archivingAnEditedTemplateKeepsTheEdit() {
        val early = runBlocking { templates.findTemplatesNotDeleted() }.single()
        // The edit is made in the repository only, then awaited in the list, so Archive acts on
        // the row after the change.
        runBlocking { templates.updateTemplate(early.copy(title = "Early2")) }
        waitUntil { "Early2" in texts() }
        assertTrue(Screens.tap(activity, "Archive"))
        waitUntil { "Archived shifts (1)" in texts() }
        // The archived copy must carry the new title, not the one the row first showed.
        assertEquals("Early2", runBlocking { templates.observeTemplatesNotDeleted(true).first() }.single().title)
    }

    @Test
    fun jobsSegmentOpensAJobAndAddsOne() {
        assertTrue(Screens.tap(activity, "Jobs"))
        waitUntil { texts().containsAll(listOf(app.getString(R.string.calendar_default_name_job), "Default", app.getString(R.string.calendar_add_job))) }
        assertTrue(Screens.tap(activity, app.getString(R.string.calendar_default_name_job)))
        val edit = shadowOf(app).nextStartedActivity
        assertEquals(EditCalendarActivity::class.java.name, edit.component!!.className)
        // Opening a job passes its id; adding one passes none.
        assertEquals(Calendar.DefaultJobCalendarId.value, edit.getStringExtra("calendarId"))
        assertTrue(Screens.tap(activity, app.getString(R.string.calendar_add_job)))
        val add = shadowOf(app).nextStartedActivity
        assertEquals(EditCalendarActivity::class.java.name, add.component!!.className)
        assertEquals(null, add.getStringExtra("calendarId"))
    }

    @Test
    fun rotationsSegmentOpensARotationAndAddsOne() {
        val rotations = appModuleInstance.rotationModule.rotationRepository
        // The rotation's day refers to "t-Early", the id given to TemplateDummy by template(). The
        // last argument is passed as it stands.
        runBlocking { rotations.createRotation("Rota", listOf(RotationDay(null, listOf("t-Early"), 0)), 3) }
        assertTrue(Screens.tap(activity, "Rotations"))
        waitUntil { texts().containsAll(listOf("Rota", app.getString(R.string.rotation_list_add_rotation))) }
        assertTrue(Screens.tap(activity, "Rota"))
        val edit = shadowOf(app).nextStartedActivity
        assertEquals(EditRotationActivity::class.java.name, edit.component!!.className)
        // The editor gets the stored rotation's uuid; the add button below passes none.
        assertEquals(runBlocking { rotations.observeRotationsNotDeleted().first() }.single().uuid, edit.getStringExtra("uuid"))
        assertTrue(Screens.tap(activity, app.getString(R.string.rotation_list_add_rotation)))
        val add = shadowOf(app).nextStartedActivity
        assertEquals(EditRotationActivity::class.java.name, add.component!!.className)
        assertEquals(null, add.getStringExtra("uuid"))
    }

    @Test
    fun overSwipingATemplateEditedSinceAnEarlierSwipeArchivesItWithTheEdit() {
        // This first swipe leaves an earlier swipe on the row before its template changes.
        swipe("Early", activity.window.decorView.width / 4f) // to the right: the row stays closed
        val early = runBlocking { templates.findTemplatesNotDeleted() }.single()
        runBlocking { templates.updateTemplate(early.copy(title = "Early2")) }
        waitUntil { "Early2" in texts() }
        swipe("Early2", -activity.window.decorView.width * 0.8f) // past the over-swipe threshold: Archive runs
        waitUntil { "Archived shifts (1)" in texts() }
        assertEquals("Early2", runBlocking { templates.observeTemplatesNotDeleted(true).first() }.single().title)
    }

    @Test
    fun aRotationDraggedDownToTheSlotOfARemovedOneMovesBelowTheRest() {
        val rotations = appModuleInstance.rotationModule.rotationRepository
        runBlocking { listOf("R1", "R2", "R3").forEach { rotations.createRotation(it, listOf(RotationDay(null, listOf("t-Early"), 0)), 3) } }
        assertTrue(Screens.tap(activity, "Rotations"))
        waitUntil { "R3" in texts() }
        // Sort mode must be on for the drag handle to respond.
        tapSortButton()
        // Measured before the deletion: the distance from R1 down to R3's slot, two rows.
        val pitch = row("R3").top - row("R1").top
        // Deletes the last listed rotation, R3, so its slot becomes empty space below R2.
        runBlocking { rotations.deleteRotation(rotations.observeRotationsNotDeleted().first().last()) }
        waitUntil { "R3" !in texts() }
        // The drag handle sits at the row's end, inside its 20dp end padding.
        val handleX = row("R1").right - 28 * activity.resources.displayMetrics.density
        // Dragging R1 down by that distance puts it in the emptied slot, so the expected order
        // becomes R2 then R1.
        drag(handleX, row("R1").center.y, 0f, pitch)
        waitUntil { runBlocking { rotations.observeRotationsNotDeleted().first() }.map { it.title } == listOf("R2", "R1") }
    }

    /** The window bounds of the clickable row that shows [text]. */
    private fun row(text: String): Rect = Screens.composeRoots(activity.window.decorView).firstNotNullOf { root ->
        Screens.find(root.semanticsOwner.rootSemanticsNode) { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null && n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true
        }
    }.boundsInWindow

    /** A finger drag across the middle of the row that shows [text], by [dx] pixels (negative: to the left). */
    private fun swipe(text: String, dx: Float) = row(text).let { drag(it.center.x, it.center.y, dx, 0f) }

    /** A finger put down at ([x], [y]), moved by ([dx], [dy]) in ten steps, then lifted. */
    private fun drag(x: Float, y: Float, dx: Float, dy: Float) {
        // Events go to the decor view, so they reach Compose as a real touch would.
        val decor = activity.window.decorView
        // All events of one gesture share this down time.
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, step: Int) =
            decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * step / 10, y + dy * step / 10, 0))
        touch(MotionEvent.ACTION_DOWN, 0)
        // Settles after each move, so every move is handled before the next.
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, step).also { Screens.settle(16) }
        // Lifts at the final position, step 10.
        touch(MotionEvent.ACTION_UP, 10)
        Screens.settle()
    }

    /** The header's sort button, the clickable beside the "Templates" title. */
    private fun tapSortButton() {
        val roots = Screens.composeRoots(activity.window.decorView).map { it.semanticsOwner.rootSemanticsNode }
        // The header title's bounds in the window, found by the Templates string.
        val title = roots.firstNotNullOf { root ->
            Screens.find(root) { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == app.getString(R.string.Templates) } == true }
        }.boundsInWindow
        // The first clickable that starts at or right of the title's end and whose vertical centre
        // lies within the title's height.
        roots.firstNotNullOf { root ->
            Screens.find(root) { n ->
                n.config.getOrNull(SemanticsActions.OnClick) != null && n.boundsInWindow.left >= title.right && n.boundsInWindow.center.y in title.top..title.bottom
            }
        }.config[SemanticsActions.OnClick].action!!.invoke()
        Screens.settle()
    }

    private fun template(title: String, archived: Boolean): Template = runBlocking {
        // The default job calendar must already exist; the !! throws otherwise.
        val job = appModuleInstance.calendarModule.calendarRepository.getCalendar(Calendar.DefaultJobCalendarId)!!
        // The uuid is "t-" plus the title, and the abbreviation is the title's first character.
        TemplateDummy("t-$title").toDomain().copy(title = title, abbreviation = title.take(1), archived = archived, calendar = job)
    }

    private fun texts(): List<String> = Screens.texts(activity)
}
