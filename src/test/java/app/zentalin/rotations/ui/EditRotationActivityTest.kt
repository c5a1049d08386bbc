/*
 * Opens EditRotationActivity with no extras after storing one job template, taps two day buttons
 * in one row and saves. The activity loads templates asynchronously, so the test waits for the
 * shift bar to select the first template before tapping. It also waits for the row's view holder
 * to be laid out. Saving finishes the activity, and the stored rotation is then read back from the
 * repository.
 */
package app.zentalin.rotations.ui

import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.host.Screens.waitUntil
import app.zentalin.main.di.appModuleInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** EditRotationActivity as the rotations list's "add rotation" opens it: days set with the first shift are saved. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class EditRotationActivityTest {

    @Test
    fun savesANewRotationOfTheTappedDays() {
        // The default calendars must exist before the template can be placed in the job calendar.
        runBlocking {
            val calendars = appModuleInstance.calendarModule.calendarRepository
            calendars.createDefaultCalendars()
            val job = calendars.getCalendar(Calendar.DefaultJobCalendarId)!!
            appModuleInstance.templateModule.templateRepository
                .createTemplate(TemplateDummy("t-Early").toDomain().copy(title = "Early", calendar = job))
        }
        val activity = Robolectric.buildActivity(EditRotationActivity::class.java).setup().get()
        // The shift bar selects the first template once the templates arrive.
        waitUntil {
            (activity.templateList.adapter as? EditRotationActivity.RotationTemplateViewAdapter)?.templateItemSelectedIndex == 0
        }
        // The holder at adapter position 3 is the row whose day buttons are tapped;
        // findViewHolderForAdapterPosition returns null until that row is laid out.
        waitUntil { activity.editRotationList.findViewHolderForAdapterPosition(3) != null }
        val week1 = activity.editRotationList.findViewHolderForAdapterPosition(3) as EditRotationActivity.RotationCellHolder
        // Each tap sets that day to the selected template, which here is t-Early.
        week1.button0.performClick()
        week1.button2.performClick()
        // The done button can be used only once the footer shows its positive button and that
        // button is enabled.
        waitUntil { activity.footerDoneButton().isEnabled && activity.isFooterPositiveButtonVisible() }
        activity.footerDoneButton().performClick()
        waitUntil { activity.isFinishing }

        val rotation = runBlocking { appModuleInstance.rotationModule.rotationRepository.observeRotationsNotDeleted().first() }.single()
        // A new rotation gets the rota_i title numbered 1.
        assertEquals(activity.getString(R.string.rota_i, 1), rotation.title)
        assertEquals(3, rotation.days)
        // Only the tapped days 0 and 2 hold a template, and the expected length of 3 reaches the
        // last tapped day, index 2.
        assertEquals(mapOf(0 to listOf("t-Early"), 2 to listOf("t-Early")), rotation.templateDays.associate { it.day to it.templateIds })
    }
}
