/*
 * Lets the user check any subset of the seven weekdays and returns the checked ones to the caller.
 * onCreate copies the incoming "weekdays" array into a mutable list. rebuildList then lays out a
 * header, one row per weekday, and a footer that is a delete button only when "showDeleteButton"
 * is set. Tapping a weekday row toggles its code in the list and rebuilds, which keeps the
 * positive button enabled only while at least one day is checked. onDonePressed returns the codes
 * under "result", while a confirmed delete returns only "delete" = true.
 */
package app.zentalin.reports

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewTreeObserver

import androidx.recyclerview.widget.RecyclerView

import app.zentalin.ConfirmationDialog
import app.zentalin.ConfirmationDialogCallback
import app.zentalin.R
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.util.BaseTableCell
import app.zentalin.util.calUtil

class SelectWeekdaysActivity : BaseSettingsActivity() {

    /**
     * Day codes are the strings "1" to "7"; row n shows allWeekDays[n - 1], and its number is
     * handed to calUtil for the label.
     */
    private var allWeekDays: List<String> = listOf<String>("1", "2", "3", "4", "5", "6", "7")

    /**
     * Holds the checked codes in the order they were added, incoming ones first and then taps, so
     * the result is not sorted.
     */
    lateinit var weekdays: MutableList<String>
    private var showDeleteButton: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tmpWeekdays = intent.getStringArrayExtra("weekdays")

        // A missing or empty extra leaves the list empty, which keeps Done disabled until a day is
        // checked.
        weekdays = ArrayList<String>()
        if ( tmpWeekdays != null && tmpWeekdays.size != 0 ) {
            weekdays.addAll(tmpWeekdays)
        }


        this.showDeleteButton = intent.getBooleanExtra("showDeleteButton", false)

        val mRecyclerView = recyclerView
        mRecyclerView.viewTreeObserver.apply {
            if (isAlive) {
                addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (mRecyclerView.measuredWidth > 0 && mRecyclerView.measuredHeight > 0) {
                            mRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            showFooterPositive(false)
                            updateFooterPositiveButtonEnabled(weekdays.size > 0)
                        }
                    }
                })
            }
        }
        rebuildList()
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.Weekday)
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if( holder is BaseSettingsFooterButtonHolder ) {
            holder.button.text = getString(R.string.Delete)
            holder.button.setOnClickListener( { view ->
                val dialog = ConfirmationDialog()
                dialog.setConfirmButtonText( applicationContext.resources.getString(R.string.Delete ))
                dialog.setCallback(object: ConfirmationDialogCallback {
                    override fun onConfirmButtonClick() {
                        onDeletePressed()
                    }

                    override fun onCloseView() {
                    }
                })

                showCard( dialog )
            })
        }
        if ( holder is BaseSettingsCellHolder) {
            // every cell is selectable by tapping it and offers a multi selection.

            val index = position - 1
            val weekDay = allWeekDays[index]

            holder.label.text = calUtil().stringForWeekDay(weekDay.toInt())
            holder.value.text = null

            holder.itemView.setOnClickListener { v ->
                if ( weekdays.contains(weekDay)) {
                    weekdays.remove(weekDay)
                } else {
                    weekdays.add(weekDay)
                }
                rebuildList()
            }

            if ( weekdays.contains(weekDay) ) {
                holder.setImageDrawable(getDrawable(R.drawable.icon_check_on))
            } else {
                holder.setImageDrawable(getDrawable(R.drawable.icon_check_off))
            }
        }
    }

    fun rebuildList() {
        list.clear()
        list.add(BaseTableCell(list.size, BaseSettingsCellType.HEADER_NO_TEXT.id))

        // One text row per entry of allWeekDays, seven in all with ids 1 to 7; the footer then
        // gets id 8.
        for (i in allWeekDays) {
            list.add(BaseTableCell(list.size, BaseSettingsCellType.TEXT.id))
        }
        if (showDeleteButton)
        {
            list.add(BaseTableCell(list.size, BaseSettingsCellType.FOOTER_BUTTON.id))
        }
        else
        {
            list.add(BaseTableCell(list.size, BaseSettingsCellType.FOOTER.id))
        }
        adapter.notifyDataSetChanged()

        // Runs on every rebuild, so each toggle enables or disables Done at once; the layout
        // listener in onCreate applies the same rule once the list has a size.
        if ( weekdays.size > 0 ) {
            updateFooterPositiveButtonEnabled(true)
        } else {
            updateFooterPositiveButtonEnabled(false)
        }

    }

    override fun onDonePressed() {
        val resultIntent = Intent()

        // For example, checking "3" and then "1" from an empty start returns ["3", "1"].
        resultIntent.putExtra("result", weekdays.toTypedArray())
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
        overridePendingTransition()
    }

    fun onDeletePressed() {
        val resultIntent = Intent()
        resultIntent.putExtra("delete", true)

        setResult(Activity.RESULT_OK, resultIntent)
        finish()
        overridePendingTransition()
    }

}
