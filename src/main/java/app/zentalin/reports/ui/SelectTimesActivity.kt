/*
 * Lets the user edit a start and end time that arrive as double extras, and hands them back to the
 * caller. onCreate reads the extras, then rebuildList lays out four rows: a header, the start row,
 * the end row and a footer that is a delete button only when the caller asks for one. Tapping a
 * time row opens a time keyboard card seeded with both times, and its callback replaces them as a
 * pair and rebuilds the list. Done returns both values under "result", while a confirmed delete
 * returns "delete" set to true, both with RESULT_OK.
 */
package app.zentalin.reports.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.data.dummy.EventDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.ui.keyboard.OnStartEndCallback
import app.zentalin.common.ui.keyboard.TimeKeyboardFragment
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.TimeInterval
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import java.util.Date

class SelectTimesActivity : BaseSettingsActivity() {

    /**
     * Set in onCreate before rebuildList binds any row, and afterwards replaced only together by
     * the keyboard callback.
     */
    lateinit var start: TimeInterval
    lateinit var end: TimeInterval

    private var showDeleteButton = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        CalendarDay.fromDate(Date()).toDateInt()

        // Missing extras fall back to 0.0, so an absent start or end is shown as that value
        // instead of failing.
        start = TimeInterval(intent.getDoubleExtra("start", 0.0))
        end = TimeInterval(intent.getDoubleExtra("end", 0.0))
        showDeleteButton = intent.getBooleanExtra("showDeleteButton", false)

        val vto = recyclerView.viewTreeObserver
        if (vto.isAlive) {
            // One-shot listener: detaches itself after the first layout pass
            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }

        rebuildList()

    }

    override fun onDonePressed() {
        val result = Intent();
        // The times go back as strings in a two-element array with start first, so the caller must
        // parse them; a start value of 3600.0 comes back as "3600.0".
        result.putExtra("result", arrayOf(start.value.toString(), end.value.toString()))
        setResult(Activity.RESULT_OK, result)
        finish()
        overridePendingTransition()
    }

    /**
     * Row positions must match onBindSettingsViewHolder: 0 is the header, 1 the start, 2 the end
     * and 3 the footer. Each cell's id equals its position because list.size is read before each
     * add.
     */
    fun rebuildList() {
        list.clear()
        list.add(BaseTableCell(list.size, BaseSettingsCellType.HEADER_NO_TEXT.id))
        list.add(BaseTableCell(list.size, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(list.size, BaseSettingsCellType.TEXT.id))
        if (showDeleteButton) {
            list.add(BaseTableCell(list.size, BaseSettingsCellType.FOOTER_BUTTON.id))
        } else {
            list.add(BaseTableCell(list.size, BaseSettingsCellType.FOOTER.id))
        }
        adapter.notifyDataSetChanged()

    }

    /**
     * Uses the same RESULT_OK as onDonePressed, so the caller tells the two apart by the "delete"
     * extra, not by the result code.
     */
    fun onDeletePressed() {
        val result = Intent()
        result.putExtra("delete", true)
        setResult(Activity.RESULT_OK, result)
        finish()
        overridePendingTransition()
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseSettingsFooterButtonHolder) {
            holder.button.text = getString(R.string.Delete)
            holder.button.setOnClickListener {
                // Deleting needs a second step: only the dialog's confirm button reaches
                // onDeletePressed, and closing the dialog does nothing.
                val dialog = ConfirmationDialog()
                dialog.confirmButtonText = applicationContext.resources.getString(R.string.Delete)
                dialog.callback = object: ConfirmationDialogCallback {
                    override fun onCloseView() {
                    }
                    override fun onConfirmButtonClick() {
                        onDeletePressed()
                    }
                }
                showCard(dialog)
            }
        }

        if (holder is BaseSettingsCellHolder) {
            // Every other cell holder is treated as the end row, which holds only because
            // rebuildList creates exactly two text rows, at positions 1 and 2.
            if (position == 1) {
                holder.label.text = getString(R.string.Start)
                holder.value.text = start.formattedTime(this)
                holder.itemView.setOnClickListener {
                    showTimeKeyboard(0)
                }
            } else {
                holder.label.text = getString(R.string.End)
                holder.value.text = end.formattedTime(this)
                holder.itemView.setOnClickListener {
                    showTimeKeyboard(1)
                }
            }
            holder.setImageDrawable(null)
        }
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.Time)
    }

    fun showTimeKeyboard(initalSection: Int) {
        val fragment = TimeKeyboardFragment()

        val eventU = EventDummy()
        eventU.startTime = start.value
        eventU.endTime = end.value
        eventU.abbreviation = "i_clock"
        eventU.title = getString(R.string.Between)

        fragment.initalSection = initalSection
        fragment.updateEvent(eventU.toDomain())
        fragment.startEndCallback = object: OnStartEndCallback {
            // Both times are replaced and the list rebuilt so that rows 1 and 2 rebind with the
            // new formatted values.
            override fun startEndCallback(newStart: TimeInterval, newEnd: TimeInterval) {
                start = newStart
                end = newEnd
                rebuildList()
            }
        }

        showCard(fragment)
    }

}
