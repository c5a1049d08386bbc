/*
 * Shows a settings list for choosing how a report's date range is defined: one week, two weeks,
 * one month, one year or a custom span. The rows are rebuilt from the stored range configuration,
 * and each is drawn by a shared cell routine. That routine marks the active range, shows its start
 * details and links to a screen for finer settings. Tapping a row saves the new range type, and a
 * broadcast receiver reloads the configuration and redraws the list whenever a range-changed
 * notification arrives.
 */
package app.zentalin.reports

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.zentalin.Constants
import app.zentalin.R
import app.zentalin.inflate
import app.zentalin.model.CalendarDay
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.util.BaseTableCell
import app.zentalin.util.calUtil
import app.zentalin.util.ReportRange
import app.zentalin.util.ReportRangeConfig
import app.zentalin.util.TimeInterval
import app.zentalin.view.ImageViewButton

class ReportRangeActivity : BaseSettingsActivity() {

    /**
     * Kept so that onDestroy can unregister exactly the receiver that onCreate registered; it
     * stays null until then.
     */
    private var rangeChangeReceiver: BroadcastReceiver? = null
    
    /**
     * Reloaded from reportUtil() in onCreate and again on every range-changed broadcast; the bind
     * code reads it to decide which row is active.
     */
    lateinit var reportRange: ReportRangeConfig
    lateinit var reportTime: TimeInterval

    /**
     * These ids double as adapter positions: the header sits at position 0 and these rows follow
     * in order, so onBindSettingsViewHolder compares positions against them. Reordering the rows
     * in rebuildList means changing these values too.
     */
    private var ROW_1_WEEK = 1
    private var ROW_2_WEEKS = 2
    private var ROW_1_MONTH = 3
    private var ROW_1_YEAR = 4
    private var ROW_CUSTOM = 5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        rebuildList()
        reportRange = reportUtil().getReportRangeConfig()
        reportTime = reportUtil().getReportTime()

        // Keeps the screen in step with the stored configuration; the row tap handler only saves,
        // so the visible check mark moves only when this broadcast arrives.
        rangeChangeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                reportRange = reportUtil().getReportRangeConfig()
                rebuildList()
            }
        }
        // Not exported, so only broadcasts from within the app with this action reach the
        // receiver.
        registerReceiver(
            rangeChangeReceiver,
            IntentFilter(Constants.NOTIFICATION_REPORTS_RANGE_CHANGED),
            Context.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onDestroy() {
        rangeChangeReceiver?.let {
            unregisterReceiver(it)
        }
        super.onDestroy()
    }

    /**
     * Always produces six cells: a header at position 0 and the five range rows at positions 1 to
     * 5.
     */
    fun rebuildList() {

        list.clear()

        // The list is empty after clear(), so the header's id is 0.
        list.add(
            BaseTableCell(
                list.size,
                BaseSettingsCellType.HEADER_NO_TEXT.id
            )
        )

        list.add(
            BaseTableCell(
                ROW_1_WEEK,
                BaseSettingsCellType.CUSTOM_1.id
            )
        )

        list.add(
            BaseTableCell(
                ROW_2_WEEKS,
                BaseSettingsCellType.CUSTOM_1.id
            )
        )

        list.add(
            BaseTableCell(
                ROW_1_MONTH,
                BaseSettingsCellType.CUSTOM_1.id
            )
        )

        list.add(
            BaseTableCell(
                ROW_1_YEAR,
                BaseSettingsCellType.CUSTOM_1.id
            )
        )

        list.add(
            BaseTableCell(
                ROW_CUSTOM,
                BaseSettingsCellType.CUSTOM_1.id
            )
        )

        adapter.notifyDataSetChanged()
    }

    /**
     * Range rows get their own cell layout; the header and any other type fall back to the base
     * activity.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == BaseSettingsCellType.CUSTOM_1.id) {
            val view = parent.inflate(R.layout.report_range_cell, false)
            return RangeCellHolder(view)
        }

        return super.onCreateViewHolder(parent, viewType)
    }

    /**
     * Holders are recycled, so both branches must set every view; otherwise an unselected row
     * could keep a previous row's check mark, subtexts or button.
     */
    fun updateCell(holder: RangeCellHolder, labelString: Int, subtext1: String, subtext2: String, range: ReportRange) {
        holder.label.setText(getString(labelString))

        if (reportRange.typeValue() == range) {
            holder.image.setImageDrawable(getDrawable(R.drawable.reports_check))

            holder.subLabel1.setText(subtext1)
            holder.subLabel2.setText(subtext2)
            holder.button.setVisibility(View.VISIBLE)
            // Sends the active type's numeric value as "rangeType" so the next screen knows which
            // range it is configuring.
            holder.button.setOnClickListener {
                val intent = Intent(applicationContext, ReportRangeSettingsActivity::class.java)
                intent.putExtra("rangeType", reportRange.typeValue().value)
                startActivity(intent)
                overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
            }
        } else {
            holder.image.setImageDrawable(null)

            holder.subLabel1.setText("")
            holder.subLabel2.setText("")
            holder.button.setVisibility(View.GONE)
        }

        // Saves the chosen type on every tap, even when the row is already active.
        holder.itemView.setOnClickListener {
            reportRange.setType(range.value)
            reportUtil().setReportRangeConfig(reportRange, applicationContext)
        }
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position 0 is the header, which is not a RangeCellHolder; every other position holds a
        // CUSTOM_1 cell, so the cast holds.
        if (position > 0) {
            val holder = holder as RangeCellHolder

            if (position == ROW_1_WEEK) {
                updateCell(
                    holder,
                    R.string._1_week_range,
                    getString(R.string.Starts),
                    calUtil().stringForWeekDay(reportRange.weekWeekdayValue(applicationContext)),
                    ReportRange.WEEK
                )
            } else if (position == ROW_2_WEEKS) {
                val weekDay = calUtil().stringForWeekDay(reportRange.twoWeeksWeekdayValue(applicationContext))
                val weekNum = reportRange.twoWeeksWeekNumberValue()

                // The second subtext joins weekday and week number, for example a weekday name, a
                // comma, the localized word for week and then 2.
                updateCell(
                    holder,
                    R.string._2_weeks_range,
                    getString(R.string.Starts),
                    "$weekDay, ${getString(R.string.Week)} $weekNum",
                    ReportRange.TWO_WEEKS
                )
            } else if (position == ROW_1_MONTH) {
                // A stored day of 28 is shown as the localized "last day" text; any other value,
                // such as 15, reads as "15." followed by the localized word for day.
                val day = reportRange.monthDayValue()
                updateCell(
                    holder,
                    R.string._1_month_range,
                    getString(R.string.Starts),
                    (if (day == 28) getString(R.string.last_day) else "$day. ${getString(R.string.Day)}"),
                    ReportRange.MONTH
                )
            } else if (position == ROW_1_YEAR) {
                // The year is a placeholder; only month and day are shown
                val date = CalendarDay()
                // Month and day come from the config and are formatted without a year.
                date.setYear(2010)
                date.setMonth(reportRange.yearMonthValue())
                date.setNumber(reportRange.yearDayValue())

                updateCell(
                    holder,
                    R.string._1_year_range,
                    getString(R.string.Starts),
                    calUtil().formatShortNoYear(date.toDate()),
                    ReportRange.YEAR
                )
            } else if (position == ROW_CUSTOM) {
                // Shows the custom start date on the first line and "- " plus the end date on the
                // second, both in short day-month-year form.
                updateCell(
                    holder,
                    R.string.custom_range,
                    calUtil().formatDayMonthYearShort(reportRange.customStartDayValue(applicationContext).toDate()),
                    "- ${calUtil().formatDayMonthYearShort(reportRange.customEndDayValue(applicationContext).toDate())}",
                    ReportRange.CUSTOM
                )
            }
        }
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.Range)
    }

    /**
     * Looks up the cell's views once per inflated view so binding does not search the layout
     * again.
     */
    open class RangeCellHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.report_range_cell_image)
        val label: TextView = view.findViewById(R.id.report_range_cell_label)
        val subLabel1: TextView = view.findViewById(R.id.report_range_cell_sublabel1)
        val subLabel2: TextView = view.findViewById(R.id.report_range_cell_sublabel2)
        val button: ImageViewButton = view.findViewById(R.id.report_range_cell_button)

        init {
            // Clears any listener on the row view; updateCell installs the real click handler each
            // time the row is bound.
            view.setOnClickListener(null)
        }
    }
}
