/*
 * Builds a checklist of the active holidays, sorted by each holiday's sample date and preceded by
 * an any-holiday row, and returns the chosen holiday keys to the caller. The selection lives in
 * selectedHolidays, where a lone "*" marker means any holiday. Row taps edit that list and call
 * rebuildList, which recreates the rows, re-sorts the selection and turns the done button on only
 * when something is selected. onBindSettingsViewHolder maps each row position back to allHolidays
 * and draws its check from the current selection. The optional Delete button returns "delete"
 * after confirmation.
 */
package app.zentalin.reports.ui

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import app.zentalin.R
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType

/**
 * Activity to select holiday(s) to report on.
 * Contains either individual holidays, or the "any holiday" item.
 */
class SelectHolidaysActivity : BaseSettingsActivity() {

    // Stored list of selected holidays. Comes in via intent extra "holidays"
    private var selectedHolidays = mutableListOf("*")

    // All possible holidays available.
    private var allHolidays = mutableListOf<String>()

    // If true, show "Delete" button at the end of list. If clicked, will finish() and have returned "true" via "delete"
    private var showDeleteButton = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The rows follow the sorted copy made next, and binding maps positions through that same
        // sorted list.
        allHolidays.addAll(holidayUtil().activeHolidays)

        // sort by sample date
        allHolidays = allHolidays.sortedBy { holidayUtil().sampleDateForHoliday(it) }.toMutableList()

        // An incoming list replaces the "*" default. The !! throws if the extra exists but does
        // not read back as a string array.
        if (intent.hasExtra("holidays")) {
            selectedHolidays = intent.getStringArrayExtra("holidays")!!.toMutableList()
        }

        showDeleteButton = intent.getBooleanExtra("showDeleteButton", false)

        recyclerView.viewTreeObserver?.apply {
            if (isAlive) {
                addOnGlobalLayoutListener(waitForLayoutListener(recyclerView, this@SelectHolidaysActivity))
            }
        }

        rebuildList()
    }

    override fun onDonePressed() {

        val intent = Intent()
        // The selection is sent as a string array: either the "*" marker alone or holiday keys in
        // the sample-date order left by the last rebuildList.
        intent.putExtra("result", selectedHolidays.toTypedArray())
        setResult(RESULT_OK, intent)
        finish()
        @Suppress("DEPRECATION")
        overridePendingTransition()
    }

    fun rebuildList() {
        list.clear()

        // With three holidays the list has seven rows: the holidays sit at positions 3 to 5 and
        // the footer at 6.
        list.add(BaseTableCell(cellId = list.size, type = BaseSettingsCellType.HEADER_NO_TEXT.id))

        list.add(BaseTableCell(cellId = list.size, type = BaseSettingsCellType.TEXT.id))

        list.add(BaseTableCell(cellId = list.size, type = BaseSettingsCellType.HEADER_NO_TEXT.id))

        allHolidays.forEach { _ ->
            list.add(BaseTableCell(cellId = list.size, type = BaseSettingsCellType.TEXT_LARGE.id))
        }

        if (showDeleteButton) {
            list.add(BaseTableCell(cellId = list.size, type = BaseSettingsCellType.FOOTER_BUTTON.id))
        } else {
            list.add(BaseTableCell(cellId = list.size, type = BaseSettingsCellType.FOOTER.id))
        }

        adapter.notifyDataSetChanged()

        // enable/disable done button depending on how many selected
        if (selectedHolidays.count() == 0) {
            updateFooterPositiveButtonEnabled(false)
        } else {
            // Sorting here keeps the returned selection in the same sample-date order as the rows,
            // whatever order the taps added them in.
            selectedHolidays = selectedHolidays.sortedBy { holidayUtil().sampleDateForHoliday(it) }.toMutableList()
            updateFooterPositiveButtonEnabled(true)
        }

    }

    fun onDeletePressed() {

        val intent = Intent()
        intent.putExtra("delete", true)
        setResult(RESULT_OK, intent)
        finish()
        @Suppress("DEPRECATION")
        overridePendingTransition()
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.Holidays)
    }

    override fun onBindSettingsViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is BaseSettingsFooterButtonHolder) {
            viewHolder.button.text = getString(R.string.Delete)
            viewHolder.button.setOnClickListener {
                val dialog = ConfirmationDialog()
                dialog.confirmButtonText = applicationContext.resources.getString(R.string.Delete)
                dialog.callback = (object : ConfirmationDialogCallback {
                    override fun onConfirmButtonClick() {
                        onDeletePressed()
                    }

                    override fun onCloseView() {}
                })
                showCard(dialog)
            }
        }

        if (viewHolder is BaseSettingsCellHolder) {
            // Holiday at position is allHolidays[position - 3]
            // Position 1 is "any holiday"
            // Position > 2 is holiday at position - 3
            val hasAll = hasAllTemplatesSelected()
            when (position) {
                1 -> {
                    var checked = R.drawable.icon_check_off
                    if (hasAll) {
                        viewHolder.label.alpha = 1f
                        checked = R.drawable.icon_check_on
                    } else {
                        viewHolder.label.alpha = 0.5f
                    }

                    viewHolder.label.text = getString(R.string.any_holiday)
                    viewHolder.value.text = null
                    viewHolder.setImageDrawable(getDrawable(checked))
                    viewHolder.itemView.setOnClickListener {
                        // After clear() this check always fails, so a tap always leaves exactly
                        // ["*"]. Tapping the row again keeps it selected rather than emptying the
                        // list.
                        selectedHolidays.clear()
                        if (!hasAllTemplatesSelected()) {
                            selectedHolidays.add("*")
                        }
                        rebuildList()
                    }
                }

                else -> {
                    val index = position - 3
                    // Holiday rows are TEXT_LARGE cells, so this cast expects the large holder;
                    // any other holder type at these positions would throw.
                    val viewHolder = viewHolder as BaseSettingsLargeCellHolder
                    var checked = R.drawable.icon_check_off
                    // With "*" selected, every holiday shows a check but stays dimmed, because it
                    // is covered by any holiday rather than picked on its own.
                    if (hasAll) {
                        viewHolder.label.alpha = 0.5f
                        checked = R.drawable.icon_check_on
                    } else {
                        val holiday = allHolidays[index]
                        if (selectedHolidays.contains(holiday)) {
                            viewHolder.label.alpha = 1f
                            checked = R.drawable.icon_check_on
                        } else {
                            viewHolder.label.alpha = 0.5f
                        }
                    }
                    // The sublabel and the icon copy the label's alpha, so the whole row dims
                    // together.
                    viewHolder.sublabel.alpha = viewHolder.label.alpha
                    viewHolder.image.alpha = viewHolder.label.alpha

                    val holiday = allHolidays[index]
                    viewHolder.label.text = holidayUtil().getHolidayName(holiday)
                    viewHolder.sublabel.text = holidayUtil().sampleDateText(holiday)
                    viewHolder.setImageDrawable(getDrawable(checked))
                    viewHolder.itemView.setOnClickListener {
                        // Picking a single holiday first drops the any marker. For example, from
                        // ["*"], tapping holiday A gives ["A"]; tapping A again gives an empty
                        // list, and rebuildList then disables the done button.
                        selectedHolidays.remove("*")
                        var selected = selectedHolidays.contains(holiday)
                        if (selected) {
                            selectedHolidays.remove(holiday)
                        } else {
                            selectedHolidays.add(holiday)
                        }
                        rebuildList()
                    }
                }
            }


        }
    }

    /**
     * @return true if the only selection is the "*" (any holiday) marker
     */
    fun hasAllTemplatesSelected(): Boolean {
        // A "*" mixed with other entries does not count; only the single-element ["*"] does. Row
        // taps never produce such a mix, because choosing a holiday removes "*".
        return if (selectedHolidays.count() == 1) {
            selectedHolidays[0] == "*"
        } else {false}
    }
}
