/*
 * Shows a list of extra-pay condition types, lets the user pick one, and hands the chosen
 * condition back to the caller. Each row opens its own selection screen. Shifts go through an
 * activity-result launcher and the other types through request codes. Both paths turn the picked
 * values into one result Intent with an Int "type" (the condition's value) and a "config" String
 * array, then finish with RESULT_OK. Callers can hide rows by passing condition names in the
 * "hiddenTypes" extra.
 */
package app.zentalin.reports.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.theme.launchSlideIn
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.ExtraPayCondition
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.calUtil
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.templates.ui.selection.SelectShiftsActivity
import java.util.Date

class ExtraPayConditionActivity : BaseSettingsActivity() {
    /**
     * Row ids, not positions; setupCell maps each id to its current position through
     * indexForCellId, because hidden rows shift everything below them. The header uses 100 so it
     * cannot clash with the ids 0 to 5.
     */
    private var ROW_HEADER = 100
    private var ROW_HOLIDAYS = 0
    private var ROW_WEEKDAY = 1
    private var ROW_TIME = 2
    private var ROW_DATE = 3
    private var ROW_SHIFT = 4
    private var ROW_OVERTIME = 5

    /**
     * Request codes used by onActivityResult to tell which screen returned, and so which condition
     * type to put in the result.
     */
    private var SELECT_DATES_REQUEST_CODE = 1001
    private var SELECT_TIMES_REQUEST_CODE = 1002
    private var SELECT_WEEKDAY_REQUEST_CODE = 1003
    private var SELECT_HOLIDAY_REQUEST_CODE = 1004
    private var EXTRA_PAY_OVERTIME_REQUEST_CODE = 1005

    /**
     * Handles the shift picker. A null result leaves this screen open. Otherwise the selected
     * templates become the "config" array with type SHIFT, and this screen finishes at once.
     */
    private val selectShiftsLauncher = registerForActivityResult(SelectShiftsActivity.Contract()) { result ->
        if (result == null) return@registerForActivityResult

        val res = Intent()
        res.putExtra("type", ExtraPayCondition.SHIFT.value)
        res.putExtra("config", result.selectedTemplates.toTypedArray())

        setResult(RESULT_OK, res)
        finish()
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.Condition)
    }

    /**
     * The rows are added before super.onCreate, so the list is already complete when the base
     * activity's onCreate runs. The order of the addRow calls is the order shown on screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        list.add(BaseTableCell(ROW_HEADER, BaseSettingsCellType.HEADER_NO_TEXT.id))
        addRow(ExtraPayCondition.HOLIDAYS, ROW_HOLIDAYS)
        addRow(ExtraPayCondition.WEEKDAYS, ROW_WEEKDAY)
        addRow(ExtraPayCondition.TIME, ROW_TIME)
        addRow(ExtraPayCondition.DATE, ROW_DATE)
        addRow(ExtraPayCondition.SHIFT, ROW_SHIFT)
        addRow(ExtraPayCondition.OVERTIME, ROW_OVERTIME)

        super.onCreate(savedInstanceState)
    }

    /**
     * Skips the row when the "hiddenTypes" extra contains the condition's enum name (for example
     * "SHIFT"), not its numeric value. A missing or empty extra shows every row.
     */
    fun addRow(condition: ExtraPayCondition, rowId: Int) {
        val hiddenTypes = this.intent.getStringArrayExtra("hiddenTypes")
        if (hiddenTypes != null && hiddenTypes.isNotEmpty()) {
            if (hiddenTypes.contains(condition.name)) {
                return
            }
        }

        list.add(BaseTableCell(rowId, BaseSettingsCellType.TEXT_LARGE.id))
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseSettingsLargeCellHolder) {
            setupCell(position, holder)
        }
    }

    /**
     * Each branch sets the condition title, an example sublabel, and a click handler that opens
     * the matching selection screen. Every row also gets the detail icon.
     */
    fun setupCell(position: Int, holder: BaseSettingsLargeCellHolder) {
        val fw = calUtil().firstWeeday()
        val cell = list[position]

        when (position) {
            indexForCellId(ROW_HOLIDAYS) -> {
                holder.label.text = reportUtil().extraPayConditionTitle(ExtraPayCondition.HOLIDAYS)
                holder.sublabel.text = subtitle(getString(R.string.NEW_YEAR))

                holder.itemView.setOnClickListener {
                    startSelectHolidaysActivity(this)
                }
            }

            indexForCellId(ROW_WEEKDAY) -> {
                holder.label.text = reportUtil().extraPayConditionTitle(ExtraPayCondition.WEEKDAYS)
                holder.sublabel.text = subtitle(calUtil().stringForWeekDay(1))

                holder.itemView.setOnClickListener {
                    startSelectWeekdaysActivity(this)
                }
            }

            indexForCellId(ROW_TIME) -> {
                // The example runs from 22 to 6 hours, which shows that a time condition can cross
                // midnight.
                val start = TimeInterval().addHours(22)
                val end = TimeInterval().addHours(6)

                holder.label.text = reportUtil().extraPayConditionTitle(ExtraPayCondition.TIME)
                holder.sublabel.text = subtitle(
                    start.formattedTime(this) + " - " + end.formattedTime(this)
                )

                holder.itemView.setOnClickListener {
                    startSelectTimesActivity(this)
                }
            }

            indexForCellId(ROW_DATE) -> {
                holder.label.text = reportUtil().extraPayConditionTitle(ExtraPayCondition.DATE)
                // The example date is 31 December of the current year, taken from today's date.
                holder.sublabel.text = subtitle(
                    calUtil().formatDayMonthYearLong(
                    CalendarDay(31, 12, CalendarDay.fromDate(Date()).year).toDate()
                ))

                holder.itemView.setOnClickListener {
                    startSelectDatesActivity(this)
                }
            }

            indexForCellId(ROW_SHIFT) -> {
                holder.label.text = reportUtil().extraPayConditionTitle(ExtraPayCondition.SHIFT)
                holder.sublabel.text = subtitle(getString(R.string.Night))

                holder.itemView.setOnClickListener {
                    startSelectShiftsActivity(this)
                }
            }

            indexForCellId(ROW_OVERTIME) -> {
                holder.label.text = reportUtil().extraPayConditionTitle(ExtraPayCondition.OVERTIME)
                holder.sublabel.text = subtitle(getString(R.string.report_overtime_exmaple))

                holder.itemView.setOnClickListener {
                    startExtraPayOvertimeActivity(this)
                }
            }
        }

        ViewUtil.colorImageSecondary(holder.image, R.drawable.icon_detail, this)
    }

    /**
     * Wraps the example text in parentheses after the localized "e.g." string, so "Night" becomes
     * "(" + prefix + " Night)".
     */
    fun subtitle(text: String): String {
        return "(" + getString(R.string.e_g_) + " " + text + ")"
    }

    /**
     * Opens the shift picker with no preselected jobs and filterResultForJobs set, using the
     * slide-in transition. The result arrives in selectShiftsLauncher.
     */
    fun startSelectShiftsActivity(context: Context) {
        val config = SelectShiftsActivity.Params.Include(
            selectedJobs = emptyList(),
            filterResultForJobs = true
        )

        selectShiftsLauncher.launchSlideIn(context, config)
    }

    /**
     * The context only supplies the Intent's component. The result comes back to onActivityResult
     * under SELECT_DATES_REQUEST_CODE, and the slide-in animation is applied right after the
     * launch.
     */
    fun startSelectDatesActivity(context: Context) {
        val intent = Intent(context, SelectDatesActivity::class.java)
        startActivityForResult(intent, SELECT_DATES_REQUEST_CODE)
        overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
    }

    fun startSelectTimesActivity(context: Context) {
        val intent = Intent(context, SelectTimesActivity::class.java)
        startActivityForResult(intent, SELECT_TIMES_REQUEST_CODE)
        overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
    }

    fun startSelectWeekdaysActivity(context: Context) {
        val intent = Intent(context, SelectWeekdaysActivity::class.java)
        startActivityForResult(intent, SELECT_WEEKDAY_REQUEST_CODE)
        overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
    }

    fun startSelectHolidaysActivity(context: Context) {
        val intent = Intent(context, SelectHolidaysActivity::class.java)
        startActivityForResult(intent, SELECT_HOLIDAY_REQUEST_CODE)
        overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
    }

    fun startExtraPayOvertimeActivity(context: Context) {
        val intent = Intent(context, ExtraPayOvertimeActivity::class.java)
        startActivityForResult(intent, EXTRA_PAY_OVERTIME_REQUEST_CODE)
        overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
    }

    /**
     * Only RESULT_OK is handled. The child's "result" array becomes "config" for every request
     * code. For example, a return from SelectTimesActivity produces type TIME plus that array.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            val res = Intent()
            res.putExtra("config", data!!.getStringArrayExtra("result"))

            if (requestCode == SELECT_DATES_REQUEST_CODE) {
                res.putExtra("type", ExtraPayCondition.DATE.value)
            } else if (requestCode == SELECT_TIMES_REQUEST_CODE) {
                res.putExtra("type", ExtraPayCondition.TIME.value)
            } else if (requestCode == SELECT_HOLIDAY_REQUEST_CODE) {
                res.putExtra("type", ExtraPayCondition.HOLIDAYS.value)
            } else if (requestCode == SELECT_WEEKDAY_REQUEST_CODE) {
                res.putExtra("type", ExtraPayCondition.WEEKDAYS.value)
            } else if (requestCode == EXTRA_PAY_OVERTIME_REQUEST_CODE) {
                res.putExtra("type", ExtraPayCondition.OVERTIME.value)
                res.putExtra("range", data.getIntExtra("range", 0))
                res.putExtra("blendedRate", data.getBooleanExtra("blendedRate", false))
                res.putExtra("hours", data.getDoubleExtra("hours", 40.0))
            }

            // A request code not listed above adds no "type", so the screen stays open without
            // setting a result.
            if (res.hasExtra("type")) {
                setResult(RESULT_OK, res)
                finish()
            }
        }

    }
}
