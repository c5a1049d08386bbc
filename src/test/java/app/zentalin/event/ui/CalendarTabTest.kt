/*
 * Drives the Calendar tab of TabbarActivity. Shifts and templates are stored through the
 * repositories, the month grid is tapped with synthetic touches, and results are read back from
 * the event repository or the views. The edit-bar test depends on order: edit mode must be on and
 * a template selected before a day tap stores a shift, and a second tap on the same day removes
 * it. Screens.idle and Screens.waitUntil let Room's flows and layout catch up before each check.
 */
package app.zentalin.event.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.domain.models.EventType
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import app.zentalin.templates.ui.edit.EditTemplateActivity
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Calendar tab of TabbarActivity: month grid, a day's list, the edit bar. */
@RunWith(RobolectricTestRunner::class)
class CalendarTabTest {

    /**
     * Read through appModuleInstance on each access, so it uses the module that calendarApp()
     * prepared for the running test.
     */
    private val events get() = appModuleInstance.eventModule.zentalinEventRepository
    private val today = CalendarDay.fromDate(Date())

    @Before
    fun setUp() {
        // Creates the default calendars first, because storeTemplate() takes the first Job
        // calendar from them.
        calendarApp()
    }

    @Test
    fun theMonthGridShowsTodayAndTappingItListsTheDaysShift() {
        storeShift(today, "Late shift")
        val month = monthFragment(launchTabbar())
        // The grid's first page is the month that holds today's date.
        assertEquals(today.month, month.currentPageMonth!!.month)
        tapDay(month, today)
        // the day's list shows the shift once Room's flow answers
        Screens.waitUntil { Screens.texts(month.daySelectionFragment!!.requireView()).contains("Late shift") }
        assertTrue(Screens.texts(month.daySelectionFragment!!.requireView()).contains("Late shift"))
    }

    @Test
    fun editBarTemplateThenADayTapStoresTheShiftAndASecondTapRemovesIt() {
        val template = storeTemplate("Early")
        val activity = launchTabbar()
        val month = monthFragment(activity)
        activity.findViewById<View>(R.id.calendar_button_edit).performClick()
        Screens.idle(1000)
        assertTrue(month.isInEditMode)

        // The edit bar lists the template; choosing it selects it for the calendar.
        val bar = activity.findViewById<RecyclerView>(R.id.tabbar_edit_list)
        Screens.waitUntil { "Early" in Screens.texts(bar) }
        // Item count before closing, compared with the reopened bar below to show that closing and
        // reopening lists the same templates.
        val cells = bar.adapter!!.itemCount
        (0 until bar.childCount).map { bar.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.edit_view_label).text == "Early" }.performClick()
        Screens.idle(100)
        assertEquals(template.uuid, month.selectedTemplate?.uuid)

        // With the template selected in edit mode, a day tap stores one Shift-type event titled
        // after the template.
        tapDay(month, today)
        val stored = runBlocking { events.findEventsForDay(today) }
        assertEquals(listOf("Early"), stored.map { it.title })
        assertEquals(EventType.Shift, stored.single().eventType)

        tapDay(month, today)
        assertEquals(emptyList<Any>(), runBlocking { events.findEventsForDay(today) })

        // Closed, the calendar leaves edit mode; the edit button opens the bar again.
        activity.findViewById<View>(R.id.tabbar_edit_close_button).performClick()
        Screens.idle(1000)
        assertFalse(month.isInEditMode)
        activity.findViewById<View>(R.id.calendar_button_edit).performClick()
        Screens.idle(1000)
        assertTrue(month.isInEditMode)
        val reopened = activity.findViewById<RecyclerView>(R.id.tabbar_edit_list)
        // its templates come back from Room's flow after the bar opens, and its cells are laid out
        Screens.waitUntil { reopened.adapter!!.itemCount == cells && activity.getString(R.string.new_shift) in Screens.texts(reopened) }
        assertEquals(cells, reopened.adapter!!.itemCount)
        // Its "new shift" cell opens the template editor.
        (0 until reopened.childCount).map { reopened.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.edit_view_label).text == activity.getString(R.string.new_shift) }.performClick()
        assertEquals(EditTemplateActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun pastingADayWithTwoShiftsOfOneTemplateKeepsBoth() {
        val template = storeTemplate("Night")
        val source = CalendarDay(20261102)
        val target = CalendarDay(20261109)
        runBlocking {
            // Two shifts of one template on 2 November are copied as a one-day paste item to 9
            // November. Both copies must arrive, not one per template.
            repeat(2) { events.createShiftWithTemplate(source, template, null, null) }
            events.applyPaste(target, events.createPasteItem(source, source)!!, false)
        }
        assertEquals(listOf("Night", "Night"), runBlocking { events.findEventsForDay(target) }.map { it.title })
    }
}
