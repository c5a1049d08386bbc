/*
 * Lets the user choose where a report range begins, for the range type given by the rangeType
 * intent extra. onCreate fills one or two lists of picker labels for that type, and rebuildList
 * turns them into rows: a header, one picker row per non-empty list, start and end date rows for a
 * custom range, and a footer. Every picker or date dialog writes into the shared rangeConfig and
 * then calls updateRangeConfig. That call saves the config, rebuilds the rows and refreshes the
 * day count shown under the title.
 */
package app.zentalin.reports.ui

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.view.GenericPickerHelper
import app.zentalin.common.ui.view.OnPickerChangedCallback
import app.zentalin.common.ui.view.SkipDragRecyclerView
import app.zentalin.common.ui.view.gallery.Gallery
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.ReportRange
import app.zentalin.common.utils.ReportRangeConfig
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.calUtil
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import java.time.YearMonth
import java.util.Date

class ReportRangeSettingsActivity : BaseSettingsActivity() {

    lateinit var rangeType: ReportRange
    lateinit var rangeConfig: ReportRangeConfig

    private val galleryList = arrayListOf<String>()
    private val galleryList2 = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {

        // rangeType and rangeConfig are assigned before super.onCreate, so these lateinit fields
        // are already set if the base setup calls headline or subHeadline; a missing or unknown
        // extra throws here.
        val type = intent.getStringExtra("rangeType")
        rangeType = ReportRange.fromString(type!!)!!
        rangeConfig = reportUtil().reportRangeConfig

        super.onCreate(savedInstanceState)

        when (rangeType) {
            ReportRange.WEEK -> {
                for (i in 1..7) galleryList.add(calUtil().stringForWeekDay(i))
            }

            ReportRange.TWO_WEEKS -> {
                for (i in 1..7) galleryList.add(calUtil().stringForWeekDay(i))
                for (i in 1..2) galleryList2.add("${getString(R.string.Week)} $i")
            }

            ReportRange.MONTH -> {
                // Month start offers days 1 to 27 plus a last-day entry, so picking that entry
                // (position 27) stores monthDay 28.
                for (i in 1..27) galleryList.add("$i. ${getString(R.string.Day)}")
                galleryList.add(getString(R.string.last_day).toString())
            }

            ReportRange.YEAR -> {
                // The year 2020 only serves to format each month name; the second list offers days
                // 1 to 31, which checkAndFixYearDay later clamps to the chosen month.
                for (i in 1..12) galleryList.add(calUtil().formatMonthLong(CalendarDay(1, i, 2020)).toString())
                for (i in 1..31) galleryList2.add("$i.")
            }

            else ->  {}
        }

        // Must run after the label lists are filled, because which rows it adds depends on whether
        // each list is empty.
        rebuildList()
    }

    /**
     * Row order fixes the positions the binder relies on: for WEEK and MONTH the picker sits at 1;
     * for TWO_WEEKS and YEAR a second header and picker follow at 2 and 3; for CUSTOM, whose lists
     * stay empty, Start and End text rows sit at 1 and 2, with the footer last.
     */
    fun rebuildList() {
        list.clear()

        var type = BaseSettingsCellType.HEADER_SMALL.id
        list.add(BaseTableCell(list.size, type))

        if (galleryList.isNotEmpty()) {
            type = BaseSettingsCellType.CUSTOM_1.id
            list.add(BaseTableCell(list.size, type))
        }

        if (galleryList2.isNotEmpty()) {
            type = BaseSettingsCellType.HEADER_SMALL.id
            list.add(BaseTableCell(list.size, type))

            type = BaseSettingsCellType.CUSTOM_1.id
            list.add(BaseTableCell(list.size, type))
        }

        if (rangeType == ReportRange.CUSTOM) {
            type = BaseSettingsCellType.TEXT.id
            list.add(BaseTableCell(list.size, type))
            list.add(BaseTableCell(list.size, type))
        }

        type = BaseSettingsCellType.FOOTER.id
        list.add(BaseTableCell(list.size, type))

        adapter.notifyDataSetChanged()
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.Range)
    }

    /**
     * Only a custom range gets a subheadline: the number of days between the saved start and end
     * dates, followed by the localized word for days.
     */
    override fun subHeadline(): String? {
        if (rangeType == ReportRange.CUSTOM) {
            val range = reportUtil().getReportRangeDates(Date(), applicationContext)
            return calUtil().daysInRange(range[0], range[1]).toString() + " " + getString(R.string.Days)
        }
        return null
    }

    /**
     * Saving comes before updateSubHeadline because subHeadline reads the range through
     * reportUtil, not from the rangeConfig field.
     */
    fun updateRangeConfig() {
        reportUtil().setReportRangeConfig(rangeConfig, applicationContext)
        rebuildList()
        updateSubHeadline()
    }

    // //////////////////////////////////////////////////////
    // Adapter
    // //////////////////////////////////////////////////////

    // CELL HOLDER
    open class RangeSettingsCellHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var picker: Gallery

        init {
            itemView.setOnClickListener(null)
            picker = itemView.findViewById(R.id.report_range_settings_picker)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        
        if (viewType == BaseSettingsCellType.CUSTOM_1.id)  {
            val view = parent.inflate(R.layout.report_range_settings_picker_cell, false)
            // The new picker is added to the recycler's skipDragViews list, and this cast requires
            // the screen's recyclerView to be a SkipDragRecyclerView.
            val viewHolder = RangeSettingsCellHolder(view)
            (recyclerView as SkipDragRecyclerView).skipDragViews.add(viewHolder.picker)
            return viewHolder
        }

        return super.onCreateViewHolder(parent, viewType)
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // HEADER
        if (holder is BaseSettingsHeaderSmallHolder) {

            // The label is reset first because holders are reused; only the header at position 0
            // of a non-custom range shows Starts, and the header before the second picker stays
            // blank.
            holder.label.text = ""

            if (rangeType != ReportRange.CUSTOM) {
                if (position == 0) holder.label.text = getString(R.string.Starts)
            }
            return
        }

        if (holder is BaseSettingsCellHolder) {

            // Text rows exist only for CUSTOM, so position 1 is the start date and any other
            // position, in practice 2, is the end date.
            if (position == 1) {
                holder.label.text = getString(R.string.Start)
                holder.value.text = calUtil().formatDayMonthYearShort(rangeConfig.customStartDayValue(applicationContext).toDate())
                holder.itemView.setOnClickListener { showStartDateDialog() }
            }
            else {
                holder.label.text = getString(R.string.End)
                holder.value.text = calUtil().formatDayMonthYearShort(rangeConfig.customEndDayValue(applicationContext).toDate())
                holder.itemView.setOnClickListener { showEndDateDialog() }
            }

            return
        }

        if (holder is RangeSettingsCellHolder) {

            if (position == 1) {

                // Stored values are one-based and picker positions zero-based, so a stored weekday
                // of 3 selects index 2, and picking index 2 writes 3 back.
                var index = 0

                when (rangeType) {
                    ReportRange.WEEK -> index = rangeConfig.weekWeekdayValue(applicationContext) - 1
                    ReportRange.TWO_WEEKS -> index = rangeConfig.twoWeeksWeekdayValue(applicationContext) - 1
                    ReportRange.MONTH -> index = rangeConfig.monthDayValue() - 1
                    ReportRange.YEAR -> index = rangeConfig.yearMonthValue() - 1
                    else ->  {}
                }

                GenericPickerHelper(holder.picker, galleryList, index).callback = ( object : OnPickerChangedCallback {
                    override fun onPickerChanged(position: Int) {

                        when(rangeType) {
                            ReportRange.WEEK -> rangeConfig.weekWeekday = position + 1
                            ReportRange.TWO_WEEKS -> rangeConfig.twoWeeksWeekday = position + 1
                            ReportRange.MONTH -> rangeConfig.monthDay = position + 1
                            ReportRange.YEAR -> {
                                rangeConfig.yearMonth = position + 1
                                // Changing the month can leave a day that month lacks, such as 31
                                // after switching to April, so the day is clamped before saving.
                                checkAndFixYearDay()
                            }
                            else ->  {}
                        }

                        updateRangeConfig()

                    }
                })
            }
            else {

                // The picker at position 3 uses the second list: the week number for TWO_WEEKS,
                // the day of the month for YEAR.
                var index = 0

                when (rangeType) {
                    ReportRange.TWO_WEEKS -> index = rangeConfig.twoWeeksWeekNumberValue() - 1
                    ReportRange.YEAR -> index = rangeConfig.yearDayValue() - 1
                    else ->  {}
                }

                GenericPickerHelper(holder.picker, galleryList2, index).callback = ( object : OnPickerChangedCallback {
                    override fun onPickerChanged(position: Int) {

                        when(rangeType) {
                            ReportRange.TWO_WEEKS -> rangeConfig.twoWeeksWeekNumber = position + 1
                            ReportRange.YEAR -> {
                                rangeConfig.yearDay = position + 1
                                checkAndFixYearDay()
                            }
                            else ->  {}
                        }

                        updateRangeConfig()
                    }
                } )
            }
        }
    }

    fun checkAndFixYearDay() {
        // Month lengths come from 2021, which is not a leap year, so February caps at 28: a
        // yearDay of 30 with yearMonth 2 becomes 28, and the adapter is refreshed so the day
        // picker shows the new index.
        val daysInMonth = YearMonth.of(2021, rangeConfig.yearMonthValue()).lengthOfMonth()
        if (daysInMonth < rangeConfig.yearDayValue()) {
            rangeConfig.yearDay = daysInMonth
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    // //////////////////////////////////////////////////////
    // USER ACTIONS
    // //////////////////////////////////////////////////////

    fun showStartDateDialog() {

        val day = rangeConfig.customStartDayValue(applicationContext)

        // DatePickerDialog counts months from zero, so the dialog is seeded with month - 1 and the
        // chosen month is stored as month + 1.
        val dialog = DatePickerDialog(this, if (ViewUtil.isDarkMode(this)) R.style.Calendar_Dark else R.style.Calendar,
            {_, year, month, dayOfMonth ->

                val date = CalendarDay(dayOfMonth, month + 1, year)
                rangeConfig.customStartDay = date.toDateInt()
                val endDate = rangeConfig.customEndDayValue(applicationContext)
                // If the new start lies after the end, the end is moved onto the start; with an
                // end of 5 March, picking 10 March as the start sets both to 10 March.
                if (endDate.toDateInt() < rangeConfig.customStartDayValue(applicationContext).toDateInt()) {
                    rangeConfig.customEndDay = rangeConfig.customStartDay
                }

                updateRangeConfig()
            }, day.year, day.month - 1, day.number
        )

        dialog.show()
    }

    fun showEndDateDialog() {

        val day = rangeConfig.customEndDayValue(applicationContext)

        val dialog = DatePickerDialog(this, if (ViewUtil.isDarkMode(this)) R.style.Calendar_Dark else R.style.Calendar,
            {_, year, month, dayOfMonth ->

                val date = CalendarDay(dayOfMonth, month + 1, year)
                rangeConfig.customEndDay = date.toDateInt()

                val endDate = rangeConfig.customEndDayValue(applicationContext)
                // Mirrors the start dialog: an end before the start pulls the start back to the
                // end, so the saved range does not run backwards.
                if (endDate.toDateInt() < rangeConfig.customStartDayValue(applicationContext).toDateInt()) {
                    rangeConfig.customStartDay = rangeConfig.customEndDay
                }

                updateRangeConfig()
            }, day.year, day.month - 1, day.number
        )

        dialog.show()
    }
}
