/*
 * Exercises SelectShiftsActivity through its Contract: the Contract builds the intent from Params,
 * the activity is driven by tapping template titles and Done, and the Contract parses the finished
 * activity's result. @Before stores three templates in the default job; select() does the open,
 * tap, confirm and parse sequence, and the tests differ only in the Params and taps. An Include
 * test ticks templates, while the Exclude test starts with templates already ticked and reads back
 * the ones left unticked.
 */
package app.zentalin.templates.ui.selection

import android.app.Activity
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.host.Screens.tap
import app.zentalin.host.Screens.texts
import app.zentalin.host.Screens.waitUntil
import app.zentalin.main.di.appModuleInstance
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** SelectShiftsActivity through its Contract, as a report's settings open it: the shifts ticked come back as the result. */
@RunWith(RobolectricTestRunner::class)
class SelectShiftsActivityTest {

    /**
     * One Contract builds the intent and parses the result, so the test goes through the same
     * conversion both ways.
     */
    private val contract = SelectShiftsActivity.Contract()

    @Before
    fun twoTemplates() = runBlocking {
        val calendars = appModuleInstance.calendarModule.calendarRepository
        calendars.createDefaultCalendars()
        val job = calendars.getCalendar(Calendar.DefaultJobCalendarId)!!
        for (title in listOf("Early", "Late", "Night")) {
            appModuleInstance.templateModule.templateRepository
                .createTemplate(TemplateDummy("t-$title").toDomain().copy(title = title, calendar = job))
        }
    }

    @Test
    fun returnsTheTickedTemplatesAndTheirJob() {
        // No jobs are passed in, and "Late" is the only tap.
        val result = select(SelectShiftsActivity.Params.Include(selectedJobs = emptyList(), filterResultForJobs = true), "Late")
        assertEquals(listOf("t-Late"), result.selectedTemplates)
        // The result names the ticked template's job even though selectedJobs started empty.
        assertEquals(listOf(Calendar.DefaultJobCalendarId.value), result.selectedJobs)
    }

    /** Exclude mode shows every template ticked but the excluded ones, and returns the excluded ones. */
    @Test
    fun excludeModeReturnsTheTemplatesLeftUnticked() {
        val params = SelectShiftsActivity.Params.Exclude(listOf(Calendar.DefaultJobCalendarId), listOf("t-Early"), filterResultForJob = false)
        // Worked case: Late and Night start ticked and Early does not; tapping Early ticks it and
        // tapping Night unticks it, so Night is the only one left unticked.
        val result = select(params, "Early", "Night")
        // Compared as a set, so the order of the returned ids does not matter.
        assertEquals(setOf("t-Night"), result.selectedTemplates.toSet())
    }

    /**
     * Taps run in the given order, and each one toggles a row.
     */
    private fun select(params: SelectShiftsActivity.Params, vararg taps: String): SelectShiftsActivity.Result {
        val intent = contract.createIntent(RuntimeEnvironment.getApplication(), params)
        val activity = Robolectric.buildActivity(SelectShiftsActivity::class.java, intent).setup().get()
        waitUntil { texts().containsAll(listOf("Early", "Late", "Night")) }
        for (title in taps) tap(title)
        // Done is tapped only once it is on screen.
        waitUntil { "Done" in texts() }
        tap("Done")
        waitUntil { activity.isFinishing }
        val shadow = shadowOf(activity)
        // The result must be RESULT_OK; parseResult's !! then requires a non-null result.
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        return contract.parseResult(shadow.resultCode, shadow.resultIntent)!!
    }
}
