/*
 * Exercises the extra-pay screens of an earnings report by launching each activity directly and
 * answering the sub-screens it starts with hand-built result intents. Reports come from
 * ReportFixtures with an hourly wage of 20 and € as symbol. Changes are read back by decoding the
 * stored report config. Earnings are computed through EarningsReportViewController over the seven
 * days starting at monday. The later tests open the condition picker and the overtime, weekday,
 * date, holiday and time editors on their own and check the extras they hand back.
 */
package app.zentalin.reports.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.keyboard.CurrencyKeyboardFragment
import app.zentalin.common.ui.keyboard.TimeKeyboardFragment
import app.zentalin.common.utils.EarningsReportConfig
import app.zentalin.common.utils.ExtraPayCondition
import app.zentalin.common.utils.HolidayUtil
import app.zentalin.common.utils.OvertimePayRange
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ReportEarningsFrequency
import app.zentalin.common.utils.ReportType
import app.zentalin.common.utils.ReportUtil
import app.zentalin.common.utils.WageType
import app.zentalin.host.Screens
import app.zentalin.host.Screens.waitUntil
import app.zentalin.templates.ui.selection.SelectShiftsActivity
import app.zentalin.reports.ui.ReportFixtures.card
import app.zentalin.reports.ui.ReportFixtures.launch
import app.zentalin.reports.ui.ReportFixtures.stored
import app.zentalin.reports.ui.ReportFixtures.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Pay per shift, extra-pay rules and their condition editors (EarningsReportConfigActivity opens them). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ExtraPayScreensTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val util get() = ReportUtil.get(app)
    private val monday = CalendarDay(1, 6, 2026)

    @Before
    fun noAnimations() {
        Screens.noAnimations()
    }

    /**
     * updateWage sets an hourly wage of 20.0 on every report built here, whatever frequency is
     * passed; only paymentFrequency differs between tests.
     */
    private fun earningsReport(frequency: ReportEarningsFrequency) = ReportFixtures.report(ReportType.earnings, util.encodeEarningsReportConfig(
        EarningsReportConfig(paymentFrequency = frequency.value, currencySymbol = "€").apply { updateWage(ReportEarningsFrequency.TYPE_HOURLY, 20.0) }))

    private fun done(activity: Activity) = activity.findViewById<Button>(R.id.footer_button_done).performClick()

    /** The result an activity finished with. */
    private fun result(activity: Activity): Intent {
        // Asserts that the activity is finishing with RESULT_OK before returning its intent, so a
        // screen that did not close fails here.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent
    }

    @Test
    fun payPerShiftIsTypedForEachShiftAndEarnedPerShiftWorked() {
        // Seconds from midnight: 6 * 3600.0 to 14 * 3600.0 is an eight-hour shift.
        val early = ReportFixtures.template("Early", 6 * 3600.0, 14 * 3600.0)
        ReportFixtures.shift(monday, early)
        ReportFixtures.shift(monday.calendarDayByAdding(1), early)
        val report = earningsReport(ReportEarningsFrequency.TYPE_PER_SHIFT)
        val activity = launch(ShiftPaymentActivity::class.java) { putExtra("reportUUID", report.uuid) }
        waitUntil { Screens.texts(activity).contains("Early") }
        assertTrue(Screens.tap(activity, "Early"))
        val keyboard = card<CurrencyKeyboardFragment>(activity)
        // The keyboard is switched to per shift before typing, so the 80 is stored with the
        // PER_SHIFT wage type.
        keyboard.findViewById<RadioButton>(R.id.currency_keyboard_switch_per_shift).performClick()
        type(keyboard, "8", "0", "OK")
        // Saving is asynchronous; the test waits until the template's custom payment shows up in
        // the stored config.
        waitUntil { util.decodeEarningsReportConfig(stored(report).config).customPayment(early.uuid) != null }
        val wage = util.decodeEarningsReportConfig(stored(report).config).customPayment(early.uuid)!!
        assertEquals(80.0 to WageType.PER_SHIFT, wage.wageValue() to wage.typeValue())

        val earnings = ReportFixtures.load<EarningsReportResult>(EarningsReportViewController(app, stored(report)), monday, monday.calendarDayByAdding(6))!!
        // Two Early shifts at 80 each: the row reads 2x and €160.00, and the total equals it.
        assertEquals(listOf("Early\n2x" to "€160.00", "Total" to "€160.00"), earnings.wageLabels.zip(earnings.wageValues))
    }

    @Test
    fun anExtraPayRuleIsBuiltFromConditionsAndAnAmountAndEarnedWhereTheyMatch() {
        val early = ReportFixtures.template("Early", 6 * 3600.0, 14 * 3600.0)
        // Seven daily Early shifts of eight hours each, one per day of the week.
        for (d in 0 until 7) ReportFixtures.shift(monday.calendarDayByAdding(d), early)
        val report = earningsReport(ReportEarningsFrequency.TYPE_HOURLY)
        val activity = launch(ExtraPayActivity::class.java) { putExtra("reportUUID", report.uuid) }
        waitUntil { Screens.texts(activity).contains(app.getString(R.string.Condition)) }

        // conditions as ExtraPayConditionActivity hands them back; then the shifts are chosen and the time deleted in their editors
        for (condition in listOf(ExtraPayCondition.WEEKDAYS to arrayOf("7", "1"), ExtraPayCondition.TIME to arrayOf("0.0", "36000.0"), ExtraPayCondition.SHIFT to arrayOf())) {
            // The first condition is added through the Condition row, and later ones through
            // add_condition.
            Screens.tap(activity, if (condition.first == ExtraPayCondition.WEEKDAYS) app.getString(R.string.Condition) else app.getString(R.string.add_condition))
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(ExtraPayConditionActivity::class.java.name, picker.intent.component!!.className)
            // Each answer carries the condition type and its config array, the extras the picker
            // test below shows ExtraPayConditionActivity returning.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                Intent().putExtra("type", condition.first.value).putExtra("config", condition.second))
            Screens.idle()
        }
        assertTrue(Screens.tap(activity, app.getString(R.string.Shift)))
        val shiftsEditor = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SelectShiftsActivity::class.java.name, shiftsEditor.intent.component!!.className)
        // The shift condition is filled by its editor's answer: one template and no jobs.
        shadowOf(activity).receiveResult(shiftsEditor.intent, Activity.RESULT_OK, // as SelectShiftsActivity answers
            Intent().putExtra("selectedTemplates", arrayOf(early.uuid)).putExtra("selectedJobs", arrayOf<String>()))
        assertTrue(Screens.tap(activity, app.getString(R.string.Time)))
        val timeEditor = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SelectTimesActivity::class.java.name, timeEditor.intent.component!!.className)
        // The delete extra removes the time condition, and with it its row label, leaving the
        // weekday and shift conditions.
        shadowOf(activity).receiveResult(timeEditor.intent, Activity.RESULT_OK, Intent().putExtra("delete", true))
        Screens.idle()
        assertFalse(Screens.texts(activity).contains(app.getString(R.string.Time)))

        assertTrue(Screens.tap(activity, app.getString(R.string.Amount)))
        // An extra 5 per hour where the conditions match.
        type(card<CurrencyKeyboardFragment>(activity), "5", "OK")
        done(activity)
        // single() requires exactly one extra-pay rule stored for the hourly frequency.
        val pay = util.decodeEarningsReportConfig(stored(report).config).extraPayConfigValue(ReportEarningsFrequency.TYPE_HOURLY).single()
        assertEquals(listOf(ExtraPayCondition.WEEKDAYS to listOf("7", "1"), ExtraPayCondition.SHIFT to listOf(early.uuid)),
            pay.conditions!!.map { it.typeEnum() to it.configValue() })

        // 8 h on Saturday and Sunday at 5 more
        val earnings = ReportFixtures.load<EarningsReportResult>(EarningsReportViewController(app, stored(report)), monday, monday.calendarDayByAdding(6))!!
        // Worked example: the Saturday and Sunday Early shifts make 8 + 8 = 16 h, and 16 × 5 =
        // €80.00.
        assertEquals(listOf("${pay.titleValue()}\n16h" to "+€80.00"), earnings.extraPayLabels.zip(earnings.extraPayValues))
        // Seven shifts × 8 h × 20 = 1,120, plus the 80 extra, gives €1,200.00.
        assertEquals("€1,200.00", earnings.overallValue)
    }

    @Test
    fun anOvertimeConditionKeepsTheRangeAndHoursItsEditorChose() {
        val report = earningsReport(ReportEarningsFrequency.TYPE_HOURLY)
        val activity = launch(ExtraPayActivity::class.java) { putExtra("reportUUID", report.uuid) }
        waitUntil { Screens.texts(activity).contains(app.getString(R.string.Condition)) }
        Screens.tap(activity, app.getString(R.string.Condition))
        // For overtime, the picker's answer adds range, hours and blendedRate to the type and
        // config extras.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, // as ExtraPayConditionActivity answers
            Intent().putExtra("type", ExtraPayCondition.OVERTIME.value).putExtra("config", arrayOf<String>())
                .putExtra("range", OvertimePayRange.PER_SHIFT.value).putExtra("hours", 8.0).putExtra("blendedRate", false))
        Screens.idle()
        // PER_SHIFT with 8.0 hours is shown as the per_shift label followed by 8.00h.
        assertTrue(Screens.texts(activity).contains("${app.getString(R.string.per_shift)} 8.00h"))
        done(activity)
        val overtime = util.decodeEarningsReportConfig(stored(report).config).extraPayConfigValue(ReportEarningsFrequency.TYPE_HOURLY).single().conditions!!.single().overtimeConfig!!
        assertEquals(OvertimePayRange.PER_SHIFT.value to 8.0, overtime.range to overtime.hours!!.toDouble())
    }

    @Test
    fun theConditionPickerHidesTypesInUseAndHandsBackWhatItsEditorChose() {
        // hiddenTypes takes enum names, not values; hiding WEEKDAYS removes its Weekday row.
        val activity = launch(ExtraPayConditionActivity::class.java) { putExtra("hiddenTypes", arrayOf(ExtraPayCondition.WEEKDAYS.name)) }
        assertFalse(Screens.texts(activity).contains(app.getString(R.string.Weekday)))
        assertTrue(Screens.tap(activity, app.getString(R.string.Overtime)))
        val editor = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ExtraPayOvertimeActivity::class.java.name, editor.intent.component!!.className)
        // The picker passes the overtime editor's answer on and finishes at once, without a
        // further tap.
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK,
            Intent().putExtra("range", OvertimePayRange.PER_SHIFT.value).putExtra("hours", 8.0).putExtra("blendedRate", false).putExtra("result", arrayOf<String>()))
        val picked = result(activity)
        assertEquals(ExtraPayCondition.OVERTIME.value, picked.getStringExtra("type"))
        assertEquals(OvertimePayRange.PER_SHIFT.value to 8.0, picked.getIntExtra("range", -1) to picked.getDoubleExtra("hours", 0.0))
    }

    @Test
    fun theOvertimeEditorSwitchesBetweenWeeklyAndPerShiftHours() {
        val activity = launch(ExtraPayOvertimeActivity::class.java)
        // The editor opens on 40 hours weekly; choosing per shift changes the shown hours to 8.
        assertTrue(Screens.texts(activity).contains("40.00h"))
        activity.findViewById<RadioButton>(R.id.report_earnings_overtime_switch_per_shift).performClick()
        Screens.idle()
        assertTrue(Screens.texts(activity).contains("8.00h"))
        done(activity)
        val picked = result(activity)
        assertEquals(OvertimePayRange.PER_SHIFT.value to 8.0, picked.getIntExtra("range", -1) to picked.getDoubleExtra("hours", 0.0))
    }

    @Test
    fun weekdaysAreHandedBackInTheOrderPicked() {
        val activity = launch(SelectWeekdaysActivity::class.java)
        assertTrue(Screens.tap(activity, "Saturday"))
        assertTrue(Screens.tap(activity, "Monday"))
        done(activity)
        // Codes follow the tap order, not the order of the week: Saturday's 7 comes before
        // Monday's 2.
        assertEquals(listOf("7", "2"), result(activity).getStringArrayExtra("result")!!.toList())
    }

    @Test
    fun datesKeepTheStartBeforeTheEnd() {
        val activity = launch(SelectDatesActivity::class.java) { putExtra("start", CalendarDay(1, 6, 2026).toDateInt()); putExtra("end", CalendarDay(3, 6, 2026).toDateInt()) }
        assertTrue(Screens.tap(activity, app.getString(R.string.Start)))
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2026, 5, 10) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.idle()
        done(activity)
        // With the start moved past the end, the end is pulled up to the start, so both come back
        // as day 10.
        assertEquals(listOf("20260610", "20260610"), result(activity).getStringArrayExtra("result")!!.toList())
    }

    @Test
    fun holidaysOfTheRegionArePickedByName() {
        Preferences.get(app).holidayCountry = "DE"
        // initme() runs first, then the region's default holidays are activated so the picker has
        // rows to show.
        HolidayUtil.get(app).apply { initme() }.activateDefaultHolidaysForRegion("DE_BY", "DE_BY")
        val activity = launch(SelectHolidaysActivity::class.java)
        assertTrue(Screens.tap(activity, "Heilige Drei Könige"))
        done(activity)
        // The answer holds the holiday's key, not the local name that was tapped.
        assertEquals(listOf("EPIPHANY"), result(activity).getStringArrayExtra("result")!!.toList())
    }

    @Test
    fun timesAreTypedOnTheTimeKeyboard() {
        val activity = launch(SelectTimesActivity::class.java)
        assertTrue(Screens.tap(activity, app.getString(R.string.Start)))
        val keyboard = card<TimeKeyboardFragment>(activity)
        keyboard.findViewById<View>(R.id.time_keyboard_quick_button_4).performClick() // the key pad instead of the wheels
        // 10:00 PM is 22:00, stored as 22 × 3600 = 79200.0 seconds from midnight.
        type(keyboard, "1", "0", "0", "0", "PM")
        type(keyboard, "OK")
        Screens.idle()
        assertTrue(Screens.texts(activity).contains("10:00 PM"))
        done(activity)
        // The end stays 0.0, since only Start was typed.
        assertEquals(listOf("${22 * 3600.0}", "0.0"), result(activity).getStringArrayExtra("result")!!.toList())
    }
}
