/*
 * Shows an editor for a repeat rule made of an interval from 1 to 99, a frequency, and, for
 * monthly repeats, last-day-of-month and weekend-shift options. onCreate parses the incoming rule
 * string against the selected day and copies its fields into the activity's fields. rebuildList
 * turns those fields into picker labels and table rows, and binding shows them. Row taps and
 * picker changes write the fields back and call rebuildList again. onDonePressed turns the fields
 * into a new rule string and returns it in the result intent.
 */
package app.zentalin.event.ui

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
import app.zentalin.common.ui.theme.handleBackPresses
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

class CustomRecurrenceActivity : BaseSettingsActivity() {

    /**
     * The rule string from the "recurrenceRule" extra; parseForDay reads it in onCreate.
     */
    private var recurrenceRuleString: String? = null
    /**
     * Stays null when the "selectedDay" extra is missing or 0, which hides all monthly rows and
     * leaves the rule's day unset.
     */
    private var selectedDay: CalendarDay? = null

    /**
     * Row ids, stored in BaseTableCell and found again through indexForCellId during binding, so
     * rows are matched by id, not by position.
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
     * Picker labels, refilled on every rebuildList: the numbers 1 to 99 here, and the four
     * frequency names in the next list.
     */
    private val galleryList1: MutableList<String> = ArrayList()
    private val galleryList2: MutableList<String> = ArrayList()

    var intervall = 1
    var frequency: RecurrenceFrequency = RecurrenceFrequency.daily
    /**
     * 0 means don't move, 1 means next Monday, -1 means previous Friday.
     */
    private var moveWeekend: Int = 0
    private var lastDayOfMonth: Boolean = false

    /**
     * Set true by the two picker callbacks and by row taps, which go through didChange.
     */
    var hasChanges = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When there are changes, a confirmation dialog is shown and only its confirm button
        // finishes the activity. The lambda returns !hasChanges: true when nothing changed, false
        // when the dialog was shown.
        onBackPressedDispatcher.handleBackPresses(this) { // OnBackPressed
            if (hasChanges) {
                showCard(ConfirmationDialog().apply {
                    confirmButtonText = applicationContext.getString(R.string.discard_changes)
                    callback = object : ConfirmationDialogCallback {
                        override fun onConfirmButtonClick() {
                            // Confirm button
                            finish()
                            overridePendingTransition(
                                R.anim.activity_slide_out_enter,
                                R.anim.activity_slide_out_exit
                            )
                        }

                        override fun onCloseView() {}
                    }
                })
            }
            return@handleBackPresses !hasChanges
        }

        // get data
        recurrenceRuleString = intent.getStringExtra("recurrenceRule")
        // 0 is the default when the extra is missing, so it is read as "no day".
        val selectedDate = intent.getIntExtra("selectedDay", 0)
        if (selectedDate != 0) {
            selectedDay = CalendarDay(selectedDate)
        }

        // prefill
        val rule = RecurrenceUtil.get(applicationContext).parseForDay(recurrenceRuleString, selectedDay)
        // A null parse result gives a daily rule with interval 1, no weekend move, and no last
        // day.
        intervall = rule?.interval ?: 1
        frequency = rule?.frequency ?: RecurrenceFrequency.daily
        moveWeekend = rule?.moveWeekend ?: 0
        lastDayOfMonth = rule?.lastDayOfMonth ?: false

        rebuildList()
    }


    override fun onDonePressed() {
        val result = Intent()

        // create rule
        val rule = RecurrenceRule()
        rule.frequency = frequency
        rule.interval = intervall
        rule.moveWeekend = moveWeekend
        rule.lastDayOfMonth = lastDayOfMonth
        // The day number is only written when a day was passed in.
        selectedDay?.let { rule.day = it.number }

        // build rrule string
        val rruleString = RecurrenceUtil.get(applicationContext).stringFrom(rule)

        // put data
        result.putExtra("recurrenceRule", rruleString)
        setResult(Activity.RESULT_OK, result)
        finish()
        overridePendingTransition()
    }


    /**
     * Shows the positive footer and rebuilds the rows so the selection icons match the new values.
     */
    private fun didChange() {
        hasChanges = true
        showFooterPositive(true)
        rebuildList()
    }


    fun rebuildList() {
        galleryList1.clear()
        galleryList2.clear()

        // 1..99
        for (i in 1..99) {
            galleryList1.add(i.toString())
        }

        // day, week, month, year
        if (intervall == 1) {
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


        list.clear()
        val header = BaseSettingsCellType.HEADER_NO_TEXT
        val headerSmall = BaseSettingsCellType.HEADER_SMALL
        val row = BaseSettingsCellType.TEXT

        // Spacer
        list.add(BaseTableCell(list.size, header.id))
        // This small header gets the interval title in binding, because it is not the weekend
        // header.
        list.add(BaseTableCell(list.size, headerSmall.id))

        // Picker
        list.add(BaseTableCell(ROW_PICKER, BaseSettingsCellType.CUSTOM_1.id))

        // Only show for monthly recurring
        if (selectedDay != null && frequency == RecurrenceFrequency.monthly) {

            // parse date to compare
            val month: Int = selectedDay!!.month
            val year: Int = selectedDay!!.year
            // First of the month, plus one month, minus one day gives the last date. For a 30-day
            // month: 1st, then 1st of the next month, then the 30th.
            val lastMonthDay = CalendarDay(1, month, year)
                .calendarDayByAddingMonth(1)
                .calendarDayByAdding(-1)
                .toDateInt()

            // Is the selected day the last date of the month?
            val selectedDayIsLastOfMonth =
                lastMonthDay == selectedDay!!.toDateInt()

            var showWeekendSection = false
            var showPreviousFriday = false
            var showNextMonday = false

            // Showing the weekend section if not saturday / sunday
            if (
                CalUtil.get(applicationContext)
                .weekdayForDay(selectedDay!!) != CalUtil.SATURDAY &&
                CalUtil.get(applicationContext)
                    .weekdayForDay(selectedDay!!) != CalUtil.SUNDAY
            ) {

                // Previous friday for the last day of the month or the 3rd to the 28th, next monday before the 27th
                if (selectedDayIsLastOfMonth)
                    showPreviousFriday = true
                else if (selectedDay!!.number >= 3 && selectedDay!!.number <= 28)
                    showPreviousFriday = true
                if (selectedDay!!.number < 27)
                    showNextMonday = true

                // When the selected day is a Saturday or Sunday, both flags stay false and no
                // weekend rows are added.
                showWeekendSection = showNextMonday || showPreviousFriday
            }

            // Fixed Day + Last Day of Month
            if (selectedDayIsLastOfMonth) {
                list.add(BaseTableCell(ROW_DAY_HEADER, header.id))
                list.add(BaseTableCell(ROW_DAY_FIXED, row.id))
                list.add(BaseTableCell(ROW_DAY_LAST, row.id))
            }

            // ON WEEKENDS
            if (showWeekendSection) {
                list.add(BaseTableCell(ROW_WEEKEND_HEADER, headerSmall.id))
                list.add(BaseTableCell(ROW_WEEKEND_DONT_MOVE, row.id))
                if (showPreviousFriday)
                    list.add(BaseTableCell(ROW_WEEKEND_PREV_FRIDAY, row.id))
                if (showNextMonday)
                    list.add(BaseTableCell(ROW_WEEKEND_NEXT_MONDAY, row.id))
            }
        }

        // The whole list is rebuilt on every change, so a full refresh is used here.
        adapter.notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        if (viewType == BaseSettingsCellType.CUSTOM_1.id) {
            val view = parent.inflate(R.layout.custom_recurrence_cell, false)
            val holder = CustomRecurrenceCellHolder(view)
            (recyclerView as SkipDragRecyclerView).skipDragViews += holder.picker1
            (recyclerView as SkipDragRecyclerView).skipDragViews += holder.picker2
            return holder
        }
        // null lets the table adapter make the header and text rows.
        return super.onCreateViewHolder(parent, viewType)
    }


    override fun onBindSettingsViewHolder(
        holder: RecyclerView.ViewHolder,
        index: Int
    ) {
        // Header
        if (holder is BaseSettingsHeaderSmallHolder) {
            // Both small headers use this holder, so the index decides which title a header shows.
            var text = getString(R.string.interval_title)
            if (indexForCellId(ROW_WEEKEND_HEADER) == index)
                text = getString(R.string.on_weekends)
            holder.label.text = text
            return
        }

        // Cells
        if (holder is BaseSettingsCellHolder) {

            // Selection
            var image = R.drawable.icon_select_off

            // Don't move
            if (indexForCellId(ROW_WEEKEND_DONT_MOVE) == index) {
                holder.label.text = getString(R.string.dont_move)
                if (moveWeekend == 0)
                    image = R.drawable.icon_select_on
                holder.itemView.setOnClickListener {
                    moveWeekend = 0
                    didChange()
                }
            }

            // Next Monday
            else if (indexForCellId(ROW_WEEKEND_NEXT_MONDAY) == index) {
                holder.label.text = getString(R.string.next_monday)
                if (moveWeekend == 1)
                    image = R.drawable.icon_select_on
                holder.itemView.setOnClickListener {
                    moveWeekend = 1
                    didChange()
                }
            }

            // Previous friday
            else if (indexForCellId(ROW_WEEKEND_PREV_FRIDAY) == index) {
                holder.label.text = getString(R.string.previous_friday)
                if (moveWeekend == -1)
                    image = R.drawable.icon_select_on
                holder.itemView.setOnClickListener {
                    moveWeekend = -1
                    didChange()
                }
            }

            // the 2nd of every month
            else if (indexForCellId(ROW_DAY_FIXED) == index) {
                holder.label.text =
                    getString(R.string.on_day_x).replace("%i", selectedDay!!.number.toString())
                if (lastDayOfMonth == false)
                    image = R.drawable.icon_select_on
                holder.itemView.setOnClickListener {
                    lastDayOfMonth = false
                    didChange()
                }
            }

            // last day of month
            else if (indexForCellId(ROW_DAY_LAST) == index) {
                holder.label.text = getString(R.string.last_day)
                if (lastDayOfMonth)
                    image = R.drawable.icon_select_on
                holder.itemView.setOnClickListener {
                    lastDayOfMonth = true
                    didChange()
                }
            }

            // color
            holder.setImageDrawable(getDrawable(image))
            ViewUtil.colorImageSecondary(holder.image, holder.image.context)
            return
        }

        // Custom type
        if (holder is CustomRecurrenceCellHolder) {

            // Preselect
            val rule = RecurrenceRule()
            rule.frequency = frequency
            rule.interval = intervall
            RecurrenceUtil.get(applicationContext).ruleTypeFor(rule)

            // setup picker 1
            GenericPickerHelper(
                holder.picker1,
                galleryList1,
                intervall - 1
            )
                .callback = object : OnPickerChangedCallback {
                    override fun onPickerChanged(position: Int) {
                        hasChanges = true
                        // Position 0 gives interval 1. Rebuilding then switches the frequency
                        // labels between singular and plural.
                        intervall = position + 1
                        rebuildList()
                        showFooterPositive(true)
                    }
                }

            // 2
            GenericPickerHelper(
                holder.picker2,
                galleryList2,
                frequency.value
            )
                .callback = object : OnPickerChangedCallback {
                    override fun onPickerChanged(position: Int) {
                        hasChanges = true
                        // The picker position is turned back into a frequency using the same order
                        // as galleryList2. Switching to or away from monthly adds or removes the
                        // day and weekend rows.
                        frequency = RecurrenceFrequency.fromInt(position)!!
                        rebuildList()
                        showFooterPositive(true)
                    }
                }
        }
    }


    override fun headline() = applicationContext.getString(R.string.Repeat)

    /**
     * Holds the two pickers of the custom row; the activity attaches their data and callbacks each
     * time the row is bound.
     */
    open class CustomRecurrenceCellHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val picker1: Gallery
        val picker2: Gallery

        init {
            // Clears any click listener on the row itself, so only the pickers inside it react to
            // input.
            itemView.setOnClickListener(null)
            picker1 = itemView.findViewById(R.id.custom_recurrence_cell_picker_1)
            picker2 = itemView.findViewById(R.id.custom_recurrence_cell_picker_2)
        }
    }


}
