/*
 * Lets the user edit a recurrence rule as an interval plus a frequency. For monthly rules on a
 * known day, it also lets them choose between the fixed day and the month's last day, and how to
 * shift dates that fall on a weekend. onCreate parses the incoming "recurrenceRule" extra into the
 * fields intervall, frequency, lastDayOfMonth and moveWeekend. Picker changes and row taps update
 * those fields and call rebuildList, which regenerates the cell list and refreshes the adapter.
 * onDonePressed packs the fields into a new RecurrenceRule and returns its string form, while
 * onBackPressed asks before discarding once hasChanges is set.
 */
package app.zentalin.calendar.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.ui.view.GenericPickerHelper
import app.zentalin.common.ui.view.OnPickerChangedCallback
import app.zentalin.common.ui.view.SkipDragRecyclerView
import app.zentalin.common.ui.view.gallery.Gallery
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.RecurrenceFrequency
import app.zentalin.common.utils.RecurrenceRule
import app.zentalin.common.utils.RecurrenceUtil
import app.zentalin.common.utils.ViewUtil
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType

import java.util.Locale

class CustomRecurrenceActivity : BaseSettingsActivity() {

    private var recurrenceRuleString: String? = null
    private var selectedDay: CalendarDay? = null

    /**
     * Cell ids for the rows built in rebuildList; onBindSettingsViewHolder finds a row's position
     * by passing its id to indexForCellId.
     */
    private var ROW_PICKER = 1
    private var ROW_DAY_HEADER = 4
    private var ROW_DAY_FIXED = 5
    private var ROW_DAY_LAST = 6
    private var ROW_WEEKEND_HEADER = 7
    private var ROW_WEEKEND_DONT_MOVE = 8
    private var ROW_WEEKEND_PREV_FRIDAY = 9
    private var ROW_WEEKEND_NEXT_MONDAY = 10

    /**
     * galleryList1 feeds the interval picker and galleryList2 the frequency picker; both are
     * refilled on every rebuildList.
     */
    private val galleryList1: ArrayList<String> = arrayListOf()
    private val galleryList2: ArrayList<String> = arrayListOf()

    /**
     * True means the rule repeats on the month's last day rather than on the fixed day number.
     */
    private var lastDayOfMonth = false
    /**
     * 0 keeps weekend dates, 1 moves them to the next Monday, -1 to the previous Friday, matching
     * the three weekend rows.
     */
    private var moveWeekend = 0

    /**
     * Kept in 1..99, equal to the interval picker's index plus one.
     */
    var intervall = 1
    var frequency = RecurrenceFrequency.daily
    var hasChanges = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        recurrenceRuleString = intent.getStringExtra("recurrenceRule")
        // A missing extra reads as 0, which leaves selectedDay null, so the monthly day and
        // weekend sections are never shown.
        val selectedDayNumber = intent.getIntExtra("selectedDay",0)

        if (selectedDayNumber != 0) {
            selectedDay  = CalendarDay(selectedDayNumber)
        }

        // When parsing yields null, the defaults are interval 1, daily, fixed day and no weekend
        // move.
        val rule = RecurrenceUtil.get(applicationContext).parseForDay(recurrenceRuleString,selectedDay)
        intervall = rule?.interval ?: 1
        frequency = rule?.frequency ?: RecurrenceFrequency.daily
        if (rule != null) {
            lastDayOfMonth = rule.lastDayOfMonth
            moveWeekend = rule.moveWeekend
        }

        rebuildList()
     }

    override fun onDonePressed() {
        val result = Intent()
        // A fresh rule is built from the edited fields; day is set only when a selected day was
        // passed in.
        val rule = RecurrenceRule()
        rule.frequency = frequency
        rule.interval = intervall
        rule.moveWeekend = moveWeekend
        rule.lastDayOfMonth = lastDayOfMonth
        if (selectedDay != null) {
            rule.day = selectedDay!!.number
        }
        result.putExtra("recurrenceRule",RecurrenceUtil.get(applicationContext).stringFrom(rule))
        setResult(Activity.RESULT_OK, result)
        finish()
        overridePendingTransition()
    }

    override fun onBackPressed() {
        // The picker callbacks and didChange set hasChanges.
        if (hasChanges) {
            // Only the confirm button closes the activity; onCloseView does nothing, so dismissing
            // the dialog keeps the edits.
            val confirmationDialog = ConfirmationDialog()
            confirmationDialog.setConfirmButtonText(this.applicationContext.getString(R.string.discard_changes))
            confirmationDialog.setCallback(object : ConfirmationDialogCallback {
                override fun onConfirmButtonClick() {
                    finish()
                    overridePendingTransition(R.anim.activity_slide_out_enter, R.anim.activity_slide_out_exit)
                }

                override fun onCloseView() {}
            })
            showCard(confirmationDialog)
        }
        else {
            super.onBackPressed()
        }
    }

    /**
     * Rebuilding is needed because the selection icons and visible sections are derived from the
     * fields just changed.
     */
    private fun didChange() {
        hasChanges = true
        showFooterPositive(true)
        rebuildList()
    }

    fun rebuildList() {
        galleryList1.clear()
        galleryList2.clear()

        // 99 entries, so picker index 0 is interval 1 and index 98 is interval 99.
        for (i in 1..99) galleryList1.add(i.toString())

        // Labels are singular for interval 1 and plural otherwise, which is why an interval change
        // rebuilds the list. Their order must match frequency.value, since that is the picker
        // index.
        if (intervall == 1){
            galleryList2.add(getString(R.string.frequency_day))
            galleryList2.add(getString(R.string.frequency_week))
            galleryList2.add(getString(R.string.frequency_month))
            galleryList2.add(getString(R.string.frequency_year))
        }
        else {
            galleryList2.add(getString(R.string.frequency_days))
            galleryList2.add(getString(R.string.frequency_weeks))
            galleryList2.add(getString(R.string.frequency_months))
            galleryList2.add(getString(R.string.frequency_years))
        }

        // Fixed rows come first: a plain header, the small interval header and the picker row;
        // monthly sections follow only when applicable.
        getList().clear()

        getList().add(BaseTableCell(getList().size, BaseSettingsCellType.HEADER_NO_TEXT.id))
        getList().add(BaseTableCell(getList().size, BaseSettingsCellType.HEADER_SMALL.id))
        getList().add(BaseTableCell(ROW_PICKER, BaseSettingsCellType.CUSTOM_1.id))

        if (selectedDay != null && frequency == RecurrenceFrequency.monthly) {
            // This local shadows the field: it is whether the selected day is the last of its
            // month, found by taking the 1st, adding a month and stepping back one day. For day 30
            // of a 30-day month, that lands back on day 30, so the result is true.
            val lastDayOfMonth = CalendarDay(1,selectedDay!!.month,selectedDay!!.year).calendarDayByAddingMonth(1).calendarDayByAdding(-1).toDateInt() == selectedDay!!.toDateInt()
            var showWeekendSection = false
            var showPrevFriday = false
            var showNextMonday = false
            // Weekend moving is only offered for weekdays, and only in directions that stay inside the month
            if (CalUtil.get(applicationContext).weekdayForDay(selectedDay!!) != CalUtil.SATURDAY &&
                CalUtil.get(applicationContext).weekdayForDay(selectedDay!!) != CalUtil.SUNDAY) {
                // For a weekday, day 15 shows both options and day 28 shows only previous Friday.
                // Day 2 of a longer month shows only next Monday, and a month-ending day 31 shows
                // only previous Friday.
                showPrevFriday = lastDayOfMonth || (selectedDay!!.number >= 3 && selectedDay!!.number <= 28)
                showNextMonday = selectedDay!!.number < 27
                showWeekendSection = showPrevFriday || showNextMonday
            }
            // The fixed-day versus last-day choice appears only when the selected day is itself
            // the month's last day.
            if (lastDayOfMonth) {
                getList().add(BaseTableCell(ROW_DAY_HEADER, BaseSettingsCellType.HEADER_NO_TEXT.id))
                getList().add(BaseTableCell(ROW_DAY_FIXED, BaseSettingsCellType.TEXT.id))
                getList().add(BaseTableCell(ROW_DAY_LAST, BaseSettingsCellType.TEXT.id))
            }
            if (showWeekendSection) {
                getList().add(BaseTableCell(ROW_WEEKEND_HEADER, BaseSettingsCellType.HEADER_SMALL.id))
                getList().add(BaseTableCell(ROW_WEEKEND_DONT_MOVE, BaseSettingsCellType.TEXT.id))
                if (showPrevFriday){
                    getList().add(BaseTableCell(ROW_WEEKEND_PREV_FRIDAY, BaseSettingsCellType.TEXT.id))
                }
                if (showNextMonday) {
                    getList().add(BaseTableCell(ROW_WEEKEND_NEXT_MONDAY, BaseSettingsCellType.TEXT.id))
                }
            }
        }

        // Rebinding every cell refreshes picker labels and selection icons after any field change.
        adapter.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Both pickers are registered in skipDragViews; the cast requires recyclerView to be a
        // SkipDragRecyclerView. Each new holder adds its two views again.
        if (viewType == BaseSettingsCellType.CUSTOM_1.id) {
            val holder = CustomRecurrenceCellHolder(parent.inflate(R.layout.custom_recurrence_cell, false))
            (recyclerView as SkipDragRecyclerView).skipDragViews.add(holder.picker1)
            (recyclerView as SkipDragRecyclerView).skipDragViews.add(holder.picker2)
            return holder
        }

        return super.onCreateViewHolder(parent, viewType)
    }


    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseSettingsHeaderSmallHolder) {
            var headerText = getString(R.string.interval_title).uppercase(Locale.ROOT)
            // Both small headers share one holder type, so the position decides which title is
            // shown.
            if (indexForCellId(ROW_WEEKEND_HEADER) == position) headerText = getString(R.string.on_weekends).uppercase(Locale.ROOT)
            holder.label.text = headerText
        }
        else if (holder is BaseSettingsCellHolder)  {
            // Rows default to the off icon, and only the row matching the current field value
            // switches on. Click listeners are set again on each bind because holders are reused
            // across positions.
            var drawable = R.drawable.icon_select_off
            if (indexForCellId(ROW_WEEKEND_DONT_MOVE) == position) {
                holder.label.text = getString(R.string.dont_move)
                if (moveWeekend == 0) drawable = R.drawable.icon_select_on
                holder.itemView.setOnClickListener {
                    moveWeekend = 0
                    didChange()
                }
            }
            else if (indexForCellId(ROW_WEEKEND_NEXT_MONDAY) == position) {
                holder.label.text = getString(R.string.next_monday)
                if (moveWeekend == 1) drawable = R.drawable.icon_select_on
                holder.itemView.setOnClickListener {
                    moveWeekend = 1
                    didChange()
                }
            }
            else if (indexForCellId(ROW_WEEKEND_PREV_FRIDAY) == position) {
                holder.label.text = getString(R.string.previous_friday)
                if (moveWeekend == -1) drawable = R.drawable.icon_select_on
                holder.itemView.setOnClickListener {
                    moveWeekend = -1
                    didChange()
                }
            }
            else if (indexForCellId(ROW_DAY_FIXED) == position) {
                // The "%i" placeholder takes the day number. selectedDay is non-null here because
                // this row is only added when a day is known.
                holder.label.text = getString(R.string.on_day_x).replace("%i",selectedDay!!.number.toString())
                if (!lastDayOfMonth) drawable = R.drawable.icon_select_on
                holder.itemView.setOnClickListener {
                    lastDayOfMonth = false
                    didChange()
                }
            }
            else if (indexForCellId(ROW_DAY_LAST) == position) {
                holder.label.text = getString(R.string.last_day)
                if (lastDayOfMonth) drawable = R.drawable.icon_select_on
                holder.itemView.setOnClickListener {
                    lastDayOfMonth = true
                    didChange()
                }
            }
            holder.setImageDrawable(getDrawable(drawable))
            ViewUtil.colorImageSecondary(holder.image,holder.image.context)
        }
        else if (holder is CustomRecurrenceCellHolder) {
            val rule = RecurrenceRule()
            rule.frequency = frequency
            rule.interval = intervall

            RecurrenceUtil.get(applicationContext).ruleTypeFor(rule)

            // The picker starts at index intervall-1 and the callback converts back, so index 0
            // becomes interval 1. It repeats didChange's steps, but in a different order.
            GenericPickerHelper(holder.picker1,galleryList1,intervall-1).setCallback(object : OnPickerChangedCallback {
                override fun onPickerChanged(index: Int) {
                    hasChanges = true
                    intervall = index+1
                    rebuildList()
                    showFooterPositive(true)
                }
            })

            // The picker index is frequency.value. fromInt with !! throws if an index maps to no
            // frequency, so galleryList2 must have exactly as many entries as there are mapped
            // values.
            GenericPickerHelper(holder.picker2,galleryList2,frequency.value).setCallback(object : OnPickerChangedCallback {
                override fun onPickerChanged(index: Int) {
                    hasChanges = true
                    frequency = RecurrenceFrequency.fromInt(index)!!
                    rebuildList()
                    showFooterPositive(true)
                }
            })
        }
    }

    override fun headline(): String {
        return this.applicationContext.getString(R.string.Repeat)
    }

    /**
     * The root's click listener is cleared so the row itself reacts to nothing; only the two
     * Gallery pickers take input.
     */
    open class CustomRecurrenceCellHolder(view: View) : RecyclerView.ViewHolder(view) {

        val picker1: Gallery
        val picker2: Gallery

        init {
            view.setOnClickListener(null)
            picker1 = view.findViewById(R.id.custom_recurrence_cell_picker_1)
            picker2 = view.findViewById(R.id.custom_recurrence_cell_picker_2)
        }
    }
}
