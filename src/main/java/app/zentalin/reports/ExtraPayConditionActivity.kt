/*
 * Shows a list of extra-pay condition kinds, and each row opens a screen where the user picks
 * values for that condition. onCreate fills the inherited list with a header cell and one large
 * text cell per condition, and addRow leaves out any condition named in the "hiddenTypes" extra.
 * When a row is bound, onBindSettingsViewHolder calls setupCell, which finds the row by its cell
 * id, sets a title and an example subtitle, and sets the click to start the matching picker. When
 * a picker returns RESULT_OK, onActivityResult sends back its "result" array as "config" along
 * with the condition's "type" value, then closes this screen.
 */
package app.zentalin.reports

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import app.zentalin.R
import app.zentalin.SelectShiftsActivity
import app.zentalin.model.CalendarDay
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.util.BaseTableCell
import app.zentalin.util.ExtraPayCondition
import app.zentalin.util.TimeInterval
import app.zentalin.util.ViewUtil
import app.zentalin.util.calUtil

import java.util.Date

class ExtraPayConditionActivity : BaseSettingsActivity() {

    /**
     * Row ids are the cell ids stored in each BaseTableCell, not list positions. setupCell maps
     * them back to positions through indexForCellId.
     */
    private val ROW_HOLIDAYS = 0
    private val ROW_HEADER = 100
    private val ROW_WEEKDAY = 1
    private val ROW_TIME = 2
    private val ROW_DATE = 3
    private val ROW_SHIFT = 4
    private val ROW_OVERTIME = 5

    /**
     * Each picker uses its own request code, and onActivityResult uses that code to tell which
     * condition type to report back.
     */
    private val SELECT_SHIFTS_REQUEST_CODE = 1000
    private val SELECT_DATES_REQUEST_CODE = 1001
    private val SELECT_TIMES_REQUEST_CODE = 1002
    private val SELECT_WEEKDAY_REQUEST_CODE = 1003
    private val SELECT_HOLIDAY_REQUEST_CODE = 1004


    override fun onCreate(savedInstanceState: Bundle?) {
        // The header is added first, so it takes position 0. The condition rows follow in the
        // order of the calls below.
        list.add(BaseTableCell(ROW_HEADER, BaseSettingsCellType.HEADER_NO_TEXT.id))
        addRow(ExtraPayCondition.HOLIDAYS, ROW_HOLIDAYS)
        addRow(ExtraPayCondition.WEEKDAYS, ROW_WEEKDAY)
        addRow(ExtraPayCondition.TIME, ROW_TIME)
        addRow(ExtraPayCondition.DATE, ROW_DATE)
        addRow(ExtraPayCondition.SHIFT, ROW_SHIFT)

        super.onCreate(savedInstanceState)
    }

    // Adds the row unless the caller listed this condition in "hiddenTypes"
    fun addRow(condition: ExtraPayCondition, rowId: Int) {
        val c = this
        val hidden = c.intent.getStringArrayExtra("hiddenTypes")
        // A missing or empty extra shows every row. Names are matched against the enum name, so
        // with hiddenTypes ["TIME"] the time row is not added and the date and shift rows each
        // move up one position.
        if (hidden == null || hidden?.size == 0 || !hidden.contains(condition.name)) {
            c.list.add(BaseTableCell(rowId, BaseSettingsCellType.TEXT_LARGE.id))
        }
    }

    fun setupCell(position: Int, holder: BaseSettingsActivity.BaseSettingsLargeCellHolder) {
        val c1 = this
        c1.calUtil().firstWeeday()
        (list.get(position) as BaseTableCell).cellId

        // Each branch compares the bound position with the current index of one row id. A row that
        // was hidden never matches, so no branch runs for it.
        if (position == indexForCellId(ROW_HOLIDAYS)) {
            holder.label.setText(reportUtil().extraPayConditionTitle(ExtraPayCondition.HOLIDAYS))
            holder.sublabel.setText(subtitle(getString(R.string.NEW_YEAR)))

            holder.itemView.setOnClickListener {
                startSelectHolidaysActivity(c1)
            }
        } else if (position == indexForCellId(ROW_WEEKDAY)) {
            holder.label.setText(reportUtil().extraPayConditionTitle(ExtraPayCondition.WEEKDAYS))
            holder.sublabel.setText(subtitle(c1.calUtil().stringForWeekDay(1)))

            holder.itemView.setOnClickListener {
                startSelectWeekdaysActivity(c1)
            }
        } else if (position == indexForCellId(ROW_TIME)) {
            holder.label.setText(reportUtil().extraPayConditionTitle(ExtraPayCondition.TIME))
            // The example range is built from two TimeIntervals of 22 and 6 hours, each formatted
            // for this context and joined with " - ".
            holder.sublabel.setText(subtitle(TimeInterval().addHours(22).formattedTime(c1) + " - " + TimeInterval().addHours(6).formattedTime(c1)))

            holder.itemView.setOnClickListener {
                startSelectTimesActivity(c1)
            }
        } else if (position == indexForCellId(ROW_DATE)) {
            holder.label.setText(reportUtil().extraPayConditionTitle(ExtraPayCondition.DATE))
            // The example date is 31 December of the current year, taken from today's Date.
            holder.sublabel.setText(subtitle(c1.calUtil().formatDayMonthYearLong(CalendarDay(31, 12, CalendarDay.fromDate(Date()).year).toDate())))

            holder.itemView.setOnClickListener {
                startSelectDatesActivity(c1)
            }
        } else if (position == indexForCellId(ROW_SHIFT)) {
            holder.label.setText(reportUtil().extraPayConditionTitle(ExtraPayCondition.SHIFT))
            holder.sublabel.setText(subtitle(getString(R.string.Night)))

            holder.itemView.setOnClickListener {
                startSelectShiftsActivity(c1)
            }
        }

        // Every bound large cell gets the detail icon, whichever branch matched.
        ViewUtil.colorImageSecondary(holder.image, R.drawable.icon_detail, c1)
    }

    fun subtitle(text: String): String {
        // Puts the localized "e.g." prefix and the example text inside parentheses, for example
        // "(" + prefix + " " + "Night" + ")".
        return "(" + getString(R.string.e_g_) + " " + text + ")"
    }

    fun startSelectShiftsActivity(context: Context) {
        val intent = Intent(context, SelectShiftsActivity::class.java)
        // Only the shift picker is asked to show a done button.
        intent.putExtra("showDoneButton", true)
        startActivityForResult(intent, SELECT_SHIFTS_REQUEST_CODE)
        // The slide transition is set right after the start, so it applies to this launch.
        overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
    }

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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other result code, such as a cancel, leaves this screen open and sets no result.
        if (resultCode == Activity.RESULT_OK) {
            val resultIntent = Intent()
            // An OK reply is expected to carry an intent, because data!! throws if it is null. The
            // picked "result" array is passed on unchanged as "config".
            resultIntent.putExtra("config", data!!.getStringArrayExtra("result"))
            // A request code that is not one of the five still finishes with RESULT_OK, but
            // without a "type" extra.
            if (requestCode == SELECT_SHIFTS_REQUEST_CODE) {
                resultIntent.putExtra("type", ExtraPayCondition.SHIFT.value)
            } else if (requestCode == SELECT_DATES_REQUEST_CODE) {
                resultIntent.putExtra("type", ExtraPayCondition.DATE.value)
            } else if (requestCode == SELECT_TIMES_REQUEST_CODE) {
                resultIntent.putExtra("type", ExtraPayCondition.TIME.value)
            } else if (requestCode == SELECT_HOLIDAY_REQUEST_CODE) {
                resultIntent.putExtra("type", ExtraPayCondition.HOLIDAYS.value)
            } else if (requestCode == SELECT_WEEKDAY_REQUEST_CODE) {
                resultIntent.putExtra("type", ExtraPayCondition.WEEKDAYS.value)
            }

            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    /******* Adapter methods *******/

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only large cell holders are filled in, so the header cell keeps its default look.
        if (holder is BaseSettingsActivity.BaseSettingsLargeCellHolder) {
            setupCell(position, holder)
        }
    }

    /******* Settings methods *******/

    override fun headline(): String {
        // The title is read through applicationContext.
        return applicationContext.getString(R.string.Condition)
    }
}
