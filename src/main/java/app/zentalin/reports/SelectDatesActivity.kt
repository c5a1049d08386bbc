/*
 * Lets the user pick a start and an end day, shown as two tappable rows in a settings-style list,
 * and returns them to the caller. onCreate reads both days from the launching intent as date
 * integers, falling back to today, and then rebuildList fills the list. The base class binds each
 * row through onBindSettingsViewHolder. Tapping a row opens a date picker whose callback updates
 * start or end, keeps start no later than end, and rebuilds the list. Done returns both days as a
 * string array under "result"; the optional delete row returns "delete" = true after confirmation.
 */
package app.zentalin.reports

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.ConfirmationDialog
import app.zentalin.ConfirmationDialogCallback
import app.zentalin.R
import app.zentalin.model.CalendarDay
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.util.BaseTableCell
import app.zentalin.util.ViewUtil
import app.zentalin.util.calUtil
import java.util.Date

class SelectDatesActivity : BaseSettingsActivity() {

    /**
     * Set in onCreate from the intent extras, before rebuildList builds the rows that read them.
     */
    lateinit var start: CalendarDay
    lateinit var end: CalendarDay
    private var showDeleteButton = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fallback for missing extras: today's day in the same integer form that toDateInt
        // produces and the CalendarDay(Int) constructor reads.
        val today = CalendarDay.fromDate(Date()).toDateInt()
        start = CalendarDay(intent.getIntExtra("start", today))
        end = CalendarDay(intent.getIntExtra("end", today))

        this.showDeleteButton = intent.getBooleanExtra("showDeleteButton", false)

        val recyclerView = this.getRecyclerView()
        val vto = recyclerView.viewTreeObserver
        if (vto.isAlive) {
            // wait until the list has been laid out before configuring the footer
            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The layout callback can fire before the list has a size, so it acts only
                    // once both dimensions are positive. It then removes itself, so the footer is
                    // set up a single time.
                    if (recyclerView.measuredWidth > 0 && recyclerView.measuredHeight > 0) {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                        showFooterPositive(false)
                        updateFooterPositiveButtonEnabled(true)
                    }
                }
            })
        }

        rebuildList()
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.Date)
    }

    override fun onDonePressed() {
        val intent = Intent()
        // Both days are sent as strings of their date integers, start first, so the caller has to
        // parse them back.
        intent.putExtra("result", arrayOf(start.toDateInt().toString(), end.toDateInt().toString()))
        setResult(RESULT_OK, intent)
        finish()
        overridePendingTransition()
    }

    /**
     * Row order fixes the positions that onBindSettingsViewHolder relies on: 0 header, 1 start, 2
     * end, 3 footer. The footer is the button variant only when showDeleteButton is set.
     */
    fun rebuildList() {
        getList().clear()

        getList().add(BaseTableCell(getList().size, BaseSettingsCellType.HEADER_NO_TEXT.id))
        getList().add(BaseTableCell(getList().size, BaseSettingsCellType.TEXT.id))
        getList().add(BaseTableCell(getList().size, BaseSettingsCellType.TEXT.id))

        if (showDeleteButton) {
            getList().add(BaseTableCell(getList().size, BaseSettingsCellType.FOOTER_BUTTON.id))
        } else {
            getList().add(BaseTableCell(getList().size, BaseSettingsCellType.FOOTER.id))
        }

        adapter.notifyDataSetChanged()
    }

    /**
     * Returns only the "delete" flag with RESULT_OK and no "result" array.
     */
    fun onDeletePressed() {
        val intent = Intent()
        intent.putExtra("delete", true)
        setResult(RESULT_OK, intent)
        finish()
        overridePendingTransition()
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseSettingsFooterButtonHolder) {
            holder.button.text = getString(R.string.Delete)
            // The delete button first asks for confirmation in a card; only the confirm callback
            // ends the activity, and closing the card does nothing.
            holder.button.setOnClickListener {
                val d = ConfirmationDialog()
                d.setConfirmButtonText(applicationContext.resources.getString(R.string.Delete))
                d.setCallback(object : ConfirmationDialogCallback {
                    override fun onConfirmButtonClick() {
                        onDeletePressed()
                    }

                    override fun onCloseView() {
                    }
                })
                showCard(d)
            }
        }

        if (holder is BaseSettingsCellHolder) {
            // Position 1 is the start row, and any other BaseSettingsCellHolder position is
            // treated as the end row, which matches rebuildList where the only other text row is
            // at 2.
            if (position == 1) {
                holder.label.text = getString(R.string.Start)
                holder.value.text = calUtil().formatDayMonthYearLong(start.toDate())
                holder.itemView.setOnClickListener {
                    showStartDateDialog()
                }
            } else {
                holder.label.text = getString(R.string.End)
                holder.value.text = calUtil().formatDayMonthYearLong(end.toDate())
                holder.itemView.setOnClickListener {
                    showEndDateDialog()
                }
            }
            holder.setImageDrawable(null)
        }
    }

    fun showStartDateDialog() {
        // DatePickerDialog months run 0 to 11 while CalendarDay uses 1 to 12, hence month + 1 in
        // the callback and month - 1 for the initial value. For example, picking March gives month
        // 2, stored as 3.
        val dialog = DatePickerDialog(
            this, if (ViewUtil.isDarkMode(this)) R.style.Calendar_Dark else R.style.Calendar,
            { view, year, month, day ->
                start = CalendarDay(day, month + 1, year)

                // Keeps the range ordered: if the new start falls after end, end takes the same
                // day. For example, a start of the 20th with an end of the 10th becomes the 20th
                // to the 20th.
                if (end.toDateInt() < start.toDateInt()) {
                    end = start
                }

                // Rebuilding triggers a rebind, so both rows show the possibly adjusted days.
                rebuildList()
            },
            start.year,
            start.month - 1,
            start.number
        )
        dialog.show()
    }

    fun showEndDateDialog() {
        val dialog = DatePickerDialog(
            this, if (ViewUtil.isDarkMode(this)) R.style.Calendar_Dark else R.style.Calendar,
            { view, year, month, day ->
                end = CalendarDay(day, month + 1, year)

                // Mirrors the start dialog: an end earlier than start pulls start back to that
                // same day.
                if (end.toDateInt() < start.toDateInt()) {
                    start = end
                }

                rebuildList()
            },
            end.year,
            end.month - 1,
            end.number
        )
        dialog.show()
    }
}
