/*
 * Lets the user pick a set of weekdays, passed in and returned as the strings "1" to "7". onCreate
 * copies the incoming array into the mutable weekdays list. rebuildList then lays out a header,
 * one row per entry of allWeekDays and a footer that becomes a delete button when requested.
 * Tapping a day row toggles it in weekdays and rebuilds the whole list, which refreshes every
 * check icon and the enabled state of the footer's positive button. Done returns the selection
 * under "result", and a confirmed delete returns "delete" set to true, both with RESULT_OK.
 */
package app.zentalin.reports.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.calUtil
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType

class SelectWeekdaysActivity : BaseSettingsActivity() {

    /**
     * Holds the selected days in the order they were switched on, so the returned array follows
     * click order rather than weekday order; selecting "5" and then "2" gives ["5", "2"].
     */
    lateinit var weekdays: MutableList<String>
    private var allWeekDays: List<String> = listOf("1", "2", "3", "4", "5", "6", "7")
    private var showDeleteButton = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val weekdaysString = intent.getStringArrayExtra("weekdays")
        weekdays = mutableListOf()
        // A missing or empty extra leaves the selection empty.
        if (weekdaysString != null && weekdaysString.size != 0) {
            weekdays.addAll(weekdaysString)
        }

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
        val result = Intent()
        result.putExtra("result", weekdays.toTypedArray())
        setResult(Activity.RESULT_OK, result)
        finish()
        overridePendingTransition()
    }

    fun rebuildList() {

        list.clear()
        list.add(BaseTableCell(list.size, BaseSettingsCellType.HEADER_NO_TEXT.id))
        // One text row per entry, so the seven days take positions 1 to 7 and the footer lands at
        // position 8.
        allWeekDays.forEach { _ ->
            list.add(BaseTableCell(list.size, BaseSettingsCellType.TEXT.id))
        }
        if (showDeleteButton) {
            list.add(BaseTableCell(list.size, BaseSettingsCellType.FOOTER_BUTTON.id))
        } else {
            list.add(BaseTableCell(list.size, BaseSettingsCellType.FOOTER.id))
        }

        adapter.notifyDataSetChanged()

        // The positive footer button stays disabled while nothing is selected. This check reruns
        // on every toggle, because each toggle calls rebuildList.
        if (weekdays.size > 0) {
            updateFooterPositiveButtonEnabled(true)
        } else {
            updateFooterPositiveButtonEnabled(false)
        }

    }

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
                val dialog = ConfirmationDialog()
                dialog.confirmButtonText = applicationContext.resources.getString(R.string.Delete)
                // As in the time screen, only the confirm button of the dialog leads to
                // onDeletePressed.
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
            // Row 0 is the header, so rows 1 to 7 map to allWeekDays at position minus one; row 3,
            // for example, is day "3".
            val day = allWeekDays[position - 1]
            holder.label.text = calUtil().stringForWeekDay(day.toInt())
            holder.value.text = null
            holder.itemView.setOnClickListener {
                // A selected day is removed and an unselected one appended, so a day string
                // appears in weekdays at most once if it starts that way.
                if (weekdays.contains(day)) {
                    weekdays.remove(day)
                } else {
                    weekdays.add(day)
                }
                rebuildList()
            }
            if (weekdays.contains(day)) {
                holder.setImageDrawable(getDrawable(R.drawable.icon_check_on))
            } else  {
                holder.setImageDrawable(getDrawable(R.drawable.icon_check_off))
            }
        }
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.Weekday)
    }

}
