/*
 * Shows a screen of five report ranges (one week, two weeks, one month, one year, custom) and lets
 * the user pick one. rebuildList fills the inherited list with a header and five cells whose ids
 * equal their positions, and binding uses the position to choose each row's text. Tapping a row
 * writes its type into reportRange and saves it through reportUtil. A receiver registered in
 * onCreate reloads the config and rebuilds the list when the range-changed notification arrives,
 * and the selected row offers a button that opens ReportRangeSettingsActivity.
 */
package app.zentalin.reports.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.view.ImageViewButton
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.ReportRange
import app.zentalin.common.utils.ReportRangeConfig
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.calUtil
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType

class ReportRangeActivity : BaseSettingsActivity() {

    /**
     * These values double as adapter positions because the header sits at index 0, so ROW_1_WEEK
     * through ROW_CUSTOM match list indexes 1 to 5; reordering rows must keep this match, since
     * onBindSettingsViewHolder compares the position against them.
     */
    private var ROW_1_WEEK = 1
    private var ROW_2_WEEKS = 2
    private var ROW_1_MONTH = 3
    private var ROW_1_YEAR = 4
    private var ROW_CUSTOM = 5

    /**
     * Assigned in onCreate and replaced on each range-changed broadcast; a row tap changes its
     * type in place before saving it.
     */
    lateinit var reportRange: ReportRangeConfig
    lateinit var reportTime: TimeInterval

    private var rangeChangeReceiver: android.content.BroadcastReceiver? = null

    open class RangeCellHolder(view: View) : RecyclerView.ViewHolder(view) {

        val image: ImageView
        val label: TextView
        val subLabel1: TextView
        val subLabel2: TextView
        val button: ImageViewButton

        init {

            // The item view's click listener is cleared here; updateCell installs a fresh one on
            // every bind.
            view.setOnClickListener(null)
            image = view.findViewById(R.id.report_range_cell_image)
            label = view.findViewById(R.id.report_range_cell_label)
            subLabel1 = view.findViewById(R.id.report_range_cell_sublabel1)
            subLabel2 = view.findViewById(R.id.report_range_cell_sublabel2)
            button = view.findViewById(R.id.report_range_cell_button)
        }
    }

    // Lifecycle
    // -------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        rebuildList()

        reportRange = reportUtil().reportRangeConfig
        reportTime = reportUtil().reportTime

        // Only reportRange is reloaded here, and the rebuild rebinds every row so the check mark,
        // sublabels and button follow the saved range.
        rangeChangeReceiver = object : android.content.BroadcastReceiver() {
            override fun onReceive(context: android.content.Context, intent: Intent) {
                reportRange = reportUtil().reportRangeConfig
                rebuildList()
            }
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        registerReceiver(rangeChangeReceiver, android.content.IntentFilter(Constants.NOTIFICATION_REPORTS_RANGE_CHANGED), android.content.Context.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate; let skips the call if no receiver was created.
        rangeChangeReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    fun rebuildList() {

        this.list.clear()
        // list.size is 0 right after clear, so the header gets id 0, matching the position that
        // onBindSettingsViewHolder skips.
        this.list.add(BaseTableCell(this.list.size, BaseSettingsCellType.HEADER_NO_TEXT.id))

        this.list.add(BaseTableCell(ROW_1_WEEK, BaseSettingsCellType.CUSTOM_1.id))
        this.list.add(BaseTableCell(ROW_2_WEEKS, BaseSettingsCellType.CUSTOM_1.id))
        this.list.add(BaseTableCell(ROW_1_MONTH, BaseSettingsCellType.CUSTOM_1.id))
        this.list.add(BaseTableCell(ROW_1_YEAR, BaseSettingsCellType.CUSTOM_1.id))
        this.list.add(BaseTableCell(ROW_CUSTOM, BaseSettingsCellType.CUSTOM_1.id))

        this.adapter.notifyDataSetChanged()
    }

    // Headline
    // -------------------------------------------------------------------------
    override fun headline(): String {
        return this.applicationContext.getString(R.string.Range)
    }

    // RecycleView data / cells
    // -------------------------------------------------------------------------
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {

        // Only range cells are inflated here; the header type falls through to the base class.
        if (viewType == BaseSettingsCellType.CUSTOM_1.id) {
            val view = parent.inflate(R.layout.report_range_cell, false)
            return RangeCellHolder(view)
        }

        // use the super implementation for Basesettings cells
        return (super.onCreateViewHolder(parent, viewType))
    }

    /**
     * Holders are recycled, so both branches set every view: without the else branch a row that
     * lost the selection would keep the old check, text and button.
     */
    fun updateCell(holder: RangeCellHolder, title: Int, subtext1: String, subtext2: String, range: ReportRange) {
        holder.label.text = this.getString(title)

        if (reportRange.typeValue() == range) {
            holder.image.setImageDrawable(this.getDrawable(R.drawable.reports_check))
            ViewUtil.colorImageSecondary(holder.image, this)
            holder.subLabel1.text = subtext1
            holder.subLabel2.text = subtext2

            holder.button.visibility = View.VISIBLE
            holder.button.setOnClickListener {
                val intent = Intent(this.applicationContext, ReportRangeSettingsActivity::class.java)
                // The settings screen receives the selected range's integer value under the key
                // "rangeType".
                intent.putExtra("rangeType", reportRange.typeValue().value)
                startActivity(intent)
                this.overridePendingTransition(
                    R.anim.activity_slide_in_enter,
                    R.anim.activity_slide_in_exit
                )
            }
        } else {
            holder.image.setImageDrawable(null)
            holder.subLabel1.text = ""
            holder.subLabel2.text = ""

            holder.button.visibility = View.GONE
        }

        // Any row, including the selected one, saves on tap; this class rebuilds the list only
        // from onCreate and the range-changed receiver.
        holder.itemView.setOnClickListener {
            this.reportRange.type = range.value
            reportUtil().setReportRangeConfig(reportRange, applicationContext)
        }
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Position 0 is the header, which has nothing to bind here.
        if (position <= 0) {
            return
        }

        // The cast holds because every position after the header is a CUSTOM_1 cell built by
        // rebuildList.
        val viewHolder = holder as RangeCellHolder

        if (position == ROW_1_WEEK) {
            this.updateCell(viewHolder, R.string._1_week_range, this.getString(R.string.Starts), calUtil().stringForWeekDay(reportRange.weekWeekdayValue(this.applicationContext)), ReportRange.WEEK)

        } else if (position == ROW_2_WEEKS) {

            // Joins weekday, the localized "Week" word and the week number, e.g. weekday text
            // "Mon" and number 1 give "Mon, Week 1".
            var bottomText = calUtil().stringForWeekDay(reportRange.twoWeeksWeekdayValue(this.applicationContext)) + ", " + this.getString(R.string.Week) + " " + reportRange.twoWeeksWeekNumberValue()
            this.updateCell(viewHolder, R.string._2_weeks_range, this.getString(R.string.Starts), bottomText, ReportRange.TWO_WEEKS)

        } else if (position == ROW_1_MONTH) {

            val dayOfMonth: Int = reportRange.monthDayValue()
            var cellText: String
            // A stored value of 28 shows the last-day label; any other value, e.g. 15, shows "15.
            // " followed by the localized day word.
            if (dayOfMonth == 28) {
                cellText = this.getString(R.string.last_day)
            } else {
                cellText = dayOfMonth.toString() + ". " + this.getString(R.string.Day)
            }
            this.updateCell(viewHolder, R.string._1_month_range, this.getString(R.string.Starts), cellText, ReportRange.MONTH)

        } else if (position == ROW_1_YEAR) {

            val day = CalendarDay()
            // The year is fixed because formatShortNoYear leaves it out; only the month and day
            // affect the text.
            day.year = 2010
            day.month = reportRange.yearMonthValue()
            day.number = reportRange.yearDayValue()

            this.updateCell(viewHolder, R.string._1_year_range, this.getString(R.string.Starts), calUtil().formatShortNoYear(day.toDate()), ReportRange.YEAR)

        } else if (position == ROW_CUSTOM) {

            // For a custom range the first sublabel holds the start date and the second holds "- "
            // plus the end date, instead of the "Starts" label the other rows use.
            val topText = calUtil().formatDayMonthYearShort(reportRange.customStartDayValue(this.applicationContext).toDate())
            val bottomText = "- " + calUtil().formatDayMonthYearShort(reportRange.customEndDayValue(this.applicationContext).toDate())
            this.updateCell(viewHolder, R.string.custom_range, topText, bottomText, ReportRange.CUSTOM)
        }

    }
}
