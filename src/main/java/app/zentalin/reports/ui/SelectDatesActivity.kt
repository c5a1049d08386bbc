/*
 * Lets the user pick a start day and an end day and returns them to the caller as date integers,
 * or returns a delete flag instead. onCreate reads both days from the intent, using today when an
 * extra is missing. rebuildList lays out a header, two date rows and a footer.
 * onBindSettingsViewHolder fills those rows and opens a DatePickerDialog when one is tapped. Each
 * dialog callback writes one day, pulls the other along so start never falls after end, and
 * rebuilds the list.
 */
package app.zentalin.reports.ui

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.calUtil
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType

import java.util.Date

class SelectDatesActivity : BaseSettingsActivity() {

    /**
     * Both lateinit days are set in onCreate before rebuildList runs, so binding can read them
     * directly.
     */
    lateinit var start: CalendarDay
    lateinit var end: CalendarDay
    private var showDeleteButton = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra falls back to today's date integer, so opening without extras shows
        // today for both days.
        start = CalendarDay(intent.getIntExtra("start", CalendarDay.fromDate(Date()).toDateInt()))
        end = CalendarDay(intent.getIntExtra("end", CalendarDay.fromDate(Date()).toDateInt()))
        showDeleteButton = intent.getBooleanExtra("showDeleteButton", false)

        recyclerView.viewTreeObserver?.apply {
            if (isAlive) {
                addOnGlobalLayoutListener(waitForLayoutListener(recyclerView, this@SelectDatesActivity))
            }
        }

        rebuildList()
    }

    override fun onDonePressed() {

        val intent = Intent()
        // The result is a two-element string array with start first, each holding a date integer
        // as text; the caller must parse it back.
        intent.putExtra("result", arrayOf(
            start.toDateInt().toString(),
            end.toDateInt().toString())
        )
        setResult(RESULT_OK, intent)
        finish()
        @Suppress("DEPRECATION")
        overridePendingTransition()
    }

    fun rebuildList() {
        list.clear()

        // Rows are positional: 0 header, 1 start, 2 end, 3 footer. onBindSettingsViewHolder
        // depends on exactly these indexes.
        list.add(BaseTableCell(cellId = list.size, type = BaseSettingsCellType.HEADER_NO_TEXT.id))

        list.add(BaseTableCell(cellId = list.size, type = BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(cellId = list.size, type = BaseSettingsCellType.TEXT.id))

        // Only the FOOTER_BUTTON variant gets a Delete button bound in onBindSettingsViewHolder;
        // the plain footer carries none.
        if (showDeleteButton) {
            list.add(BaseTableCell(cellId = list.size, type = BaseSettingsCellType.FOOTER_BUTTON.id))
        } else {
            list.add(BaseTableCell(cellId = list.size, type = BaseSettingsCellType.FOOTER.id))
        }

        adapter.notifyDataSetChanged()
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
        return applicationContext.getString(R.string.Date)
    }

    override fun onBindSettingsViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Delete asks for confirmation first. Only the confirm button leads to onDeletePressed,
        // and closing the card leaves the screen as it was.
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
            // Only positions 1 and 2 hold text cells, so the else branch serves the end-date row.
            when (position) {
                1 -> {
                    viewHolder.label.text = getString(R.string.Start)
                    viewHolder.value.text = calUtil().formatDayMonthYearLong(start.toDate())
                    viewHolder.itemView.setOnClickListener {
                        showStartDateDialog()
                    }
                }

                else -> {
                    viewHolder.label.text = getString(R.string.End)
                    viewHolder.value.text = calUtil().formatDayMonthYearLong(end.toDate())
                    viewHolder.itemView.setOnClickListener {
                        showEndDateDialog()
                    }
                }
            }

            // Clearing the drawable on every bind keeps a recycled holder from showing a leftover
            // icon.
            viewHolder.setImageDrawable(null)
        }
    }

    fun showStartDateDialog() {
        val dateDialog = DatePickerDialog(
            this,
            if (ViewUtil.isDarkMode(this)) R.style.Calendar_Dark else R.style.Calendar,
            { _, y, m, d ->
                start = CalendarDay(d, m + 1, y)
                // DatePickerDialog months are zero-based, hence m + 1 above and month - 1 for the
                // initial value. If the new start lies after end, end moves to it: with end on 10
                // March, picking 15 March as start makes both days 15 March.
                if (end.toDateInt() < start.toDateInt()) {
                    end = start
                }
                // Rebuilding rebinds both rows, so the other row shows any adjustment made just
                // above.
                rebuildList()
            }, start.year, start.month - 1, start.number
        )

        dateDialog.show()
    }

    fun showEndDateDialog() {
        val dateDialog = DatePickerDialog(
            this,
            if (ViewUtil.isDarkMode(this)) R.style.Calendar_Dark else R.style.Calendar,
            { _, y, m, d ->
                end = CalendarDay(d, m + 1, y)
                // This mirrors the start dialog: an end before start drags start back to it,
                // keeping start no later than end.
                if (end.toDateInt() < start.toDateInt()) {
                    start = end
                }
                rebuildList()
            }, end.year, end.month - 1, end.number
        )

        dateDialog.show()
    }
}
