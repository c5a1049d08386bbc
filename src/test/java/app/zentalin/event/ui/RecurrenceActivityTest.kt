/*
 * Tests the repeat screens on their own. RecurrenceActivity is started through its Contract and
 * its result is parsed back, while CustomRecurrenceActivity is started with the recurrenceRule and
 * selectedDay extras directly. Each result is parsed with RecurrenceUtil for the selected day and
 * classified with ruleTypeFor.
 */
package app.zentalin.event.ui

import android.app.Activity
import android.view.View
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.RecurrenceType
import app.zentalin.common.utils.RecurrenceUtil
import app.zentalin.host.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The repeat screens the event detail opens through RecurrenceActivity.Contract. */
@RunWith(RobolectricTestRunner::class)
class RecurrenceActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val recurrence get() = RecurrenceUtil.get(app)

    @Before
    fun setUp() {
        calendarApp()
    }

    @Test
    fun choosingEveryWeekReturnsAWeeklyRule() {
        val contract = RecurrenceActivity.Contract()
        val day = CalendarDay(20260316)
        val activity = Robolectric.buildActivity(RecurrenceActivity::class.java,
            contract.createIntent(app, RecurrenceActivity.Params(null, day))).setup().get()
        // A preset row ends the screen at once, with no done step, so the result is already set
        // when the tap returns.
        assertTrue(Screens.tap(activity, app.getString(R.string.every_week)))

        assertTrue(activity.isFinishing)
        // The contract turns the result code and intent back into a rule string, which is then
        // parsed for the same day.
        val rule = contract.parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        assertEquals(RecurrenceType.weekly, recurrence.ruleTypeFor(recurrence.parseForDay(rule, day)))
    }

    @Test
    @Config(qualifiers = "h1000dp") // all rows on one screen
    fun aCustomMonthlyRuleOnTheLastDayMovedToFridayIsReturned() {
        // 31 March 2026 is a Tuesday, the last day of its month.
        val intent = android.content.Intent(app, CustomRecurrenceActivity::class.java)
            .putExtra("recurrenceRule", "FREQ=MONTHLY").putExtra("selectedDay", 20260331)
        val activity = Robolectric.buildActivity(CustomRecurrenceActivity::class.java, intent).setup().get()
        // The selected day 20260331 gives the "On day 31" row. Tapping it, then last_day, then
        // previous_friday builds the rule checked below.
        assertTrue(Screens.tap(activity, "On day 31"))
        assertTrue(Screens.tap(activity, app.getString(R.string.last_day)))
        assertTrue(Screens.tap(activity, app.getString(R.string.previous_friday)))
        activity.findViewById<View>(R.id.footer_button_done).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val rule = recurrence.parseForDay(shadowOf(activity).resultIntent.getStringExtra("recurrenceRule"), CalendarDay(20260331))!!
        // Expected: last day of month on, moveWeekend -1 for the previous Friday, and classified
        // as custom rather than a preset type.
        assertEquals(Triple(true, -1, RecurrenceType.custom), Triple(rule.lastDayOfMonth, rule.moveWeekend, recurrence.ruleTypeFor(rule)))
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun backAfterTappingARowAsksBeforeDiscardingTheEdit() {
        val intent = android.content.Intent(app, CustomRecurrenceActivity::class.java)
            .putExtra("recurrenceRule", "FREQ=MONTHLY").putExtra("selectedDay", 20260331)
        val activity = Robolectric.buildActivity(CustomRecurrenceActivity::class.java, intent).setup().get()
        assertTrue(Screens.tap(activity, app.getString(R.string.last_day)))
        // After one changed row, back keeps the screen open instead of finishing and discarding
        // the edit.
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
    }
}
