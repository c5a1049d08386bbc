/*
 * Checks TemplateArchiveListActivity by seeding two archived templates in the repository, opening
 * the list with no extras, and tapping one row's Restore and the other row's Delete. The
 * repository is then read to confirm that one template is unarchived and the other is gone from
 * the non-deleted templates.
 */
package app.zentalin.templates.ui.list

import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.host.Screens.texts
import app.zentalin.host.Screens.waitUntil
import app.zentalin.main.di.appModuleInstance
import app.zentalin.templates.ui.ShiftsUi.tapInRow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The archive the Shifts list's "Archived shifts (n)" row opens: restore a template, delete another. */
@RunWith(RobolectricTestRunner::class)
class TemplateArchiveListActivityTest {

    /**
     * A getter, so appModuleInstance is read at each use.
     */
    private val templates get() = appModuleInstance.templateModule.templateRepository

    @Test
    fun restoresOneArchivedTemplateAndDeletesTheOther() {
        runBlocking {
            // The default calendars must exist before getCalendar(...)!!, which would throw
            // otherwise.
            appModuleInstance.calendarModule.calendarRepository.createDefaultCalendars()
            val job = appModuleInstance.calendarModule.calendarRepository.getCalendar(Calendar.DefaultJobCalendarId)!!
            for (title in listOf("Early", "Late")) {
                // The uuids become "t-Early" and "t-Late", which the asserts below look up;
                // archived = true puts both in this list.
                templates.createTemplate(TemplateDummy("t-$title").toDomain().copy(title = title, archived = true, calendar = job))
            }
        }
        Robolectric.buildActivity(TemplateArchiveListActivity::class.java).setup()
        waitUntil { texts().containsAll(listOf("Early", "Late")) }

        // tapInRow returns true only if it found the named button in the row with that title.
        assertTrue(tapInRow("Early", "Restore"))
        assertTrue(tapInRow("Late", "Delete"))
        // Both rows leave the archive, one by being restored and one by being deleted, so the
        // screen alone cannot tell them apart; the repository checks below can.
        waitUntil { "Early" !in texts() && "Late" !in texts() }

        // The restored template is still stored, with archived now false.
        assertFalse(runBlocking { templates.findTemplateByUuid("t-Early") }!!.archived)
        assertNull(runBlocking { templates.findTemplatesNotDeleted() }.firstOrNull { it.uuid == "t-Late" })
        // Only the restored template is left among the non-deleted ones.
        assertEquals(listOf("Early"), runBlocking { templates.findTemplatesNotDeleted() }.map { it.title })
    }
}
