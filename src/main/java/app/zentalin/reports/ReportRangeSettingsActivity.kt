/*
 * Lets the user pick where a report range starts, for the range type given in the "rangeType"
 * intent extra. onCreate fills one or two lists of picker labels for that type, and rebuildList
 * turns them into table rows: a header and a picker for each list, or two date rows for CUSTOM.
 * Picker and date-dialog changes write into rangeConfig, and updateRangeConfig then saves it,
 * rebuilds the rows and refreshes the subheadline. Binding tells rows apart by position, so the
 * row order in rebuildList and the position checks in onBindSettingsViewHolder must stay in step.
 */
package app.zentalin.reports

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.inflate
import app.zentalin.model.CalendarDay
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.util.BaseTableCell
import app.zentalin.util.ReportRange
import app.zentalin.util.ReportRangeConfig
import app.zentalin.util.ViewUtil
import app.zentalin.util.calUtil
import app.zentalin.view.GenericPickerHelper
import app.zentalin.view.OnPickerChangedCallback
import app.zentalin.view.SkipDragRecyclerView
import app.zentalin.view.gallery.Gallery
import java.time.YearMonth
import java.util.Date
import java.util.Locale

class ReportRangeSettingsActivity : BaseSettingsActivity() {

    /**
     * Assigned in onCreate before super.onCreate, together with rangeConfig, so both are set for
     * anything that reads them during it.
     */
    lateinit var rangeType: ReportRange
    lateinit var rangeConfig: ReportRangeConfig

    /**
     * Labels for the first picker; index i maps to a stored value of i + 1. It stays empty for
     * CUSTOM, which then gets no picker rows.
     */
    private val galleryList = mutableListOf<String>()
    /**
     * Labels for the second picker, filled only for TWO_WEEKS (week 1 or 2) and YEAR (day 1 to
     * 31).
     */
    private val galleryList2 = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {

        // Throws if the extra is missing or fromString returns null for it.
        rangeType = ReportRange.fromString(intent.getStringExtra("rangeType")!!)!!
        rangeConfig = reportUtil().getReportRangeConfig()

        super.onCreate(savedInstanceState)

        when (rangeType) {
            ReportRange.WEEK -> {
                // Seven weekday labels, from stringForWeekDay(1) to stringForWeekDay(7).
                for (i in 1 until 8) {
                    galleryList.add(calUtil().stringForWeekDay(i))
                }
            }
            ReportRange.TWO_WEEKS -> {
                for (i in 1 until 8) {
                    galleryList.add(calUtil().stringForWeekDay(i))
                }
                for (i in 1 until 3) {
                    galleryList2.add("${getString(R.string.Week)} $i")
                }
            }
            ReportRange.MONTH -> {
                // Days 1 to 27 plus a last-day entry make 28 labels, so picking the last entry
                // (index 27) stores month day 28.
                for (i in 1 until 28) {
                    galleryList.add("$i. ${getString(R.string.Day)}")
                }
                galleryList.add(getString(R.string.last_day))
            }
            ReportRange.YEAR -> {
                // Only the month name is shown; the stored value is the picker index + 1, not this
                // date.
                for (i in 1 until 13) {
                    galleryList.add(calUtil().formatMonthLong(CalendarDay(1, i, 2020)))
                }
                // All 31 days are offered for every month; checkAndFixYearDay clamps impossible
                // combinations.
                for (i in 1 until 32) {
                    galleryList2.add("$i.")
                }
            }
            else -> {}
        }

        rebuildList()
    }

    /**
     * Positions for a non-custom type: 0 header, 1 first picker, then 2 header and 3 second picker
     * when galleryList2 has labels, then the footer. For CUSTOM: 0 header, 1 start date, 2 end
     * date, footer. Each cell's first argument is list.size taken before adding.
     */
    fun rebuildList() {
        list.clear()
        list.add(BaseTableCell(list.size, BaseSettingsCellType.HEADER_SMALL.id))

        if (galleryList.isNotEmpty()) {
            list.add(BaseTableCell(list.size,
                    BaseSettingsCellType.CUSTOM_1.id))
        }

        if (galleryList2.isNotEmpty()) {
            list.add(BaseTableCell(list.size, BaseSettingsCellType.HEADER_SMALL.id))
            list.add(BaseTableCell(list.size,
                    BaseSettingsCellType.CUSTOM_1.id))
        }

        if (rangeType == ReportRange.CUSTOM) {
            list.add(BaseTableCell(list.size, BaseSettingsCellType.TEXT.id))
            list.add(BaseTableCell(list.size, BaseSettingsCellType.TEXT.id))
        }

        list.add(BaseTableCell(list.size, BaseSettingsCellType.FOOTER.id))

        adapter.notifyDataSetChanged()
    }

    override fun headline() = applicationContext.getString(R.string.Range)

    /**
     * Only CUSTOM shows a subheadline: the day count between the two dates getReportRangeDates
     * returns for today, followed by the Days string.
     */
    override fun subHeadline(): String? {
        if (rangeType == ReportRange.CUSTOM) {
            val dates = reportUtil().getReportRangeDates(Date(), applicationContext)
            val days = calUtil().daysInRange(dates[0], dates[1])
            return "$days ${getString(R.string.Days)}"
        } else {
            return null
        }
    }

    /**
     * Saves before rebuilding, so the rows and the subheadline are refreshed after the change is
     * stored.
     */
    fun updateRangeConfig() {
        reportUtil().setReportRangeConfig(rangeConfig, applicationContext)
        rebuildList()
        updateSubHeadline()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == BaseSettingsCellType.CUSTOM_1.id) {
            val view = parent.inflate(R.layout.report_range_settings_picker_cell, attachToRoot = false)

            // The picker is added to the recycler's skipDragViews list; the cast throws
            // ClassCastException if recyclerView is another type.
            val holder = RangeSettingsCellHolder(view)
            (recyclerView as SkipDragRecyclerView).skipDragViews.add(holder.picker)
            return holder
        }

        return super.onCreateViewHolder(parent, viewType)
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseSettingsHeaderSmallHolder) {
            // Cleared first because holders are reused; only the header at position 0 of a
            // non-custom list gets the uppercase Starts label.
            holder.label.text = ""

            if (rangeType != ReportRange.CUSTOM && position == 0) {
                holder.label.text = getString(R.string.Starts).uppercase(Locale.ROOT)
            }
        } else if (holder is BaseSettingsCellHolder) {
            // Position 1 is the start date row and any other position the end date row; a tap
            // opens the matching date dialog.
            if (position == 1) {
                holder.label.text = getString(R.string.Start)
                holder.value.text = calUtil().formatDayMonthYearShort(
                    rangeConfig.customStartDayValue(applicationContext).toDate())
                holder.itemView.setOnClickListener {
                    showStartDateDialog()
                }
            } else {
                holder.label.text = getString(R.string.End)
                holder.value.text = calUtil().formatDayMonthYearShort(
                    rangeConfig.customEndDayValue(applicationContext).toDate())
                holder.itemView.setOnClickListener {
                    showEndDateDialog()
                }
            }
        } else if (holder is RangeSettingsCellHolder) {
            if (position == 1) {
                // Stored values are 1-based and picker indexes 0-based, so a saved month day of 28
                // selects index 27, the last-day entry.
                var startIndex = 0

                when (rangeType) {
                    ReportRange.WEEK -> startIndex = rangeConfig.weekWeekdayValue(applicationContext) - 1
                    ReportRange.TWO_WEEKS -> startIndex = rangeConfig.twoWeeksWeekdayValue(applicationContext) - 1
                    ReportRange.MONTH -> startIndex = rangeConfig.monthDayValue() - 1
                    ReportRange.YEAR -> startIndex = rangeConfig.yearMonthValue() - 1
                    else -> {}
                }

                GenericPickerHelper(holder.picker, galleryList, startIndex).setCallback(object : OnPickerChangedCallback {
                    override fun onPickerChanged(index: Int) {
                        when (rangeType) {
                            ReportRange.WEEK -> rangeConfig.setWeekWeekday(index + 1)
                            ReportRange.TWO_WEEKS -> rangeConfig.setTwoWeeksWeekday(index + 1)
                            ReportRange.MONTH -> rangeConfig.setMonthDay(index + 1)
                            // A new month can make the saved day impossible, such as day 31 in
                            // month 4, so the day is clamped.
                            ReportRange.YEAR -> {
                                rangeConfig.setYearMonth(index + 1)
                                checkAndFixYearDay()
                            }
                            else -> {}
                        }
                        updateRangeConfig()
                    }
                })
            } else {
                // Binds the second picker, at position 3, from galleryList2.
                var startIndex = 0

                when (rangeType) {
                    ReportRange.TWO_WEEKS -> startIndex = rangeConfig.twoWeeksWeekNumberValue() - 1
                    ReportRange.YEAR -> startIndex = rangeConfig.yearDayValue() - 1
                    else -> {}
                }

                GenericPickerHelper(holder.picker, galleryList2, startIndex).setCallback(object : OnPickerChangedCallback {
                    override fun onPickerChanged(index: Int) {
                        when (rangeType) {
                            ReportRange.TWO_WEEKS -> rangeConfig.setTwoWeeksWeekNumber(index + 1)
                            ReportRange.YEAR -> {
                                rangeConfig.setYearDay(index + 1)
                                checkAndFixYearDay()
                            }
                            else -> {}
                        }
                        updateRangeConfig()
                    }
                })
            }
        }
    }

    /**
     * Uses 2021, not a leap year, so February has 28 days: month 2 with day 30 becomes day 28. The
     * adapter refresh makes the day picker show the clamped value.
     */
    fun checkAndFixYearDay() {
        val daysInMonth = YearMonth.of(2021, rangeConfig.yearMonthValue()).lengthOfMonth()
        if (daysInMonth < rangeConfig.yearDayValue()) {
            rangeConfig.setYearDay(daysInMonth)
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * DatePickerDialog months are 0-based and CalendarDay months 1-based, hence month + 1 when
     * storing and month - 1 for the initial value.
     */
    fun showStartDateDialog() {
        val initialValue = rangeConfig.customStartDayValue(applicationContext)
        val listener = DatePickerDialog.OnDateSetListener {view, year, month, dayOfMonth ->
            rangeConfig.customStartDay = CalendarDay(dayOfMonth, month + 1, year).toDateInt()

            // If the new start's toDateInt is past the end's, the end is moved to the start so the
            // range does not end before it begins.
            if (rangeConfig.customEndDayValue(applicationContext).toDateInt() < rangeConfig.customStartDayValue(applicationContext).toDateInt()) {
                rangeConfig.customEndDay = rangeConfig.customStartDay
            }

            updateRangeConfig()
        }

        DatePickerDialog(this,
            if (ViewUtil.isDarkMode(this)) R.style.Calendar_Dark else R.style.Calendar, listener, initialValue.year, initialValue.month - 1, initialValue.number).show()
    }

    fun showEndDateDialog() {
        val initialValue = rangeConfig.customEndDayValue(applicationContext)
        val listener = DatePickerDialog.OnDateSetListener {view, year, month, dayOfMonth ->
            rangeConfig.customEndDay = CalendarDay(dayOfMonth, month + 1, year).toDateInt()

            // Mirrors the start dialog: an end before the start pulls the start back to the end.
            if (rangeConfig.customEndDayValue(applicationContext).toDateInt() < rangeConfig.customStartDayValue(applicationContext).toDateInt()) {
                rangeConfig.customStartDay = rangeConfig.customEndDay
            }

            updateRangeConfig()
        }

        DatePickerDialog(this,
            if (ViewUtil.isDarkMode(this)) R.style.Calendar_Dark else R.style.Calendar, listener, initialValue.year, initialValue.month - 1, initialValue.number).show()
    }

    /**
     * Holds the Gallery picker of the picker cell layout; the row's click listener is removed.
     */
    class RangeSettingsCellHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var picker: Gallery

        init {
            view.setOnClickListener(null)

            picker = view.findViewById(R.id.report_range_settings_picker)
        }
    }
}
