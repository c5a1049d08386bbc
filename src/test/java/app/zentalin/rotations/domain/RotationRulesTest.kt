/*
 * Builds a rotation from two job templates through the app module's repositories and applies it
 * twice to the same week of days. The default calendars must exist before a template can be placed
 * in the job calendar. The templates must exist before the rotation refers to them by id. Grouping
 * the stored events by day then shows both the repeat pattern and that the second application left
 * no duplicates.
 */
package app.zentalin.rotations.domain

import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.main.di.appModuleInstance
import app.zentalin.rotations.domain.models.RotationDay
import app.zentalin.rotations.domain.models.iconTemplateIds
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A rotation repeats over the days it is applied to; its list icon takes each day's first shift. */
@RunWith(RobolectricTestRunner::class)
class RotationRulesTest {

    @Test
    fun appliedRotationRepeatsAndReapplyingReplacesItsShifts() = runBlocking {
        val calendars = appModuleInstance.calendarModule.calendarRepository
        calendars.createDefaultCalendars()
        val job = calendars.getCalendar(Calendar.DefaultJobCalendarId)!!
        for (title in listOf("Early", "Late")) {
            appModuleInstance.templateModule.templateRepository
                .createTemplate(TemplateDummy("t-$title").toDomain().copy(title = title, calendar = job))
        }
        val rotations = appModuleInstance.rotationModule.rotationRepository
        // A three-day rotation: day 0 holds both templates, day 1 holds none, and day 2 holds only
        // the late one.
        rotations.createRotation("Rota", listOf(RotationDay(null, listOf("t-Early", "t-Late"), 0), RotationDay(null, listOf("t-Late"), 2)), 3)
        val rotation = rotations.observeRotationsNotDeleted().first().single()
        // The icon list takes each day's first template id and uses an empty string for a day with
        // none.
        assertEquals(listOf("t-Early", "", "t-Late"), rotation.iconTemplateIds())

        val events = appModuleInstance.eventModule.zentalinEventRepository
        val start = CalendarDay(20260105)
        // Seven days starting at rotation position 0 cycle through rotation days 0, 1, 2, 0, 1, 2,
        // 0.
        events.applyTemplateRotation(start, start.calendarDayByAdding(6), rotation, false)
        events.applyTemplateRotation(start, start.calendarDayByAdding(6), rotation, false)

        // Subtracting the year-and-month part of the date int leaves the day of month, so the
        // start day maps to 5; titles are sorted so their order within a day does not matter.
        val byDay = events.findAllEvents().groupBy({ it.date!! - 20260100 }, { it.title }).mapValues { it.value.sorted() }
        assertEquals(mapOf(5 to listOf("Early", "Late"), 7 to listOf("Late"), 8 to listOf("Early", "Late"), 10 to listOf("Late"),
            11 to listOf("Early", "Late")), byDay)
    }
}
