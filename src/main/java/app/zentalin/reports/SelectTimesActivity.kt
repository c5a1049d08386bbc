/*
 * Lets the user pick a start and an end time and returns them to the calling activity. onCreate
 * reads both times and a delete flag from the intent. rebuildList then lays out four rows: a
 * header, the start row, the end row, and a footer that is a delete button only when the flag is
 * set. Tapping either time row opens a TimeKeyboardFragment seeded with both current times; its
 * callback replaces start and end together and rebuilds the list. onDonePressed sends both values
 * back under "result", while a confirmed delete sends only "delete" = true.
 */
package app.zentalin.reports

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewTreeObserver

import androidx.recyclerview.widget.RecyclerView

import app.zentalin.ConfirmationDialog
import app.zentalin.ConfirmationDialogCallback
import app.zentalin.OnStartEndCallback
import app.zentalin.R
import app.zentalin.TimeKeyboardFragment
import app.zentalin.db.EventDummy
import app.zentalin.model.CalendarDay
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.util.BaseTableCell
import app.zentalin.util.TimeInterval

import java.util.Date

class SelectTimesActivity : BaseSettingsActivity() {

    private var showDeleteButton: Boolean = false

    lateinit var start: TimeInterval
    lateinit var end: TimeInterval

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CalendarDay.fromDate(Date()).toDateInt()
        // A missing extra falls back to 0.0, so a caller that passes neither time gets two rows
        // built from TimeInterval(0.0).
        this.start = TimeInterval(intent.getDoubleExtra("start", 0.0))
        this.end = TimeInterval(intent.getDoubleExtra("end", 0.0))

        this.showDeleteButton = intent.getBooleanExtra("showDeleteButton", false)


        // The listener waits until the list has been measured with a nonzero width and height,
        // then removes itself so it runs only once. It then calls showFooterPositive(false) and
        // enables the positive button unconditionally, unlike the weekday screen, where enabling
        // depends on a selection.
        val mRecyclerView = recyclerView
        mRecyclerView.viewTreeObserver.apply {
            if (isAlive) {
                addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (mRecyclerView.measuredWidth > 0 && mRecyclerView.measuredHeight > 0) {
                            mRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            showFooterPositive(false)
                            updateFooterPositiveButtonEnabled(true)
                        }
                    }
                })
            }
        }
        rebuildList()
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.Time)
    }

    /**
     * Rows are told apart by holder type and position: position 1 is the start time and any other
     * text cell holder is treated as the end time, which matches the header, start, end, footer
     * order from rebuildList.
     */
    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if( holder is BaseSettingsFooterButtonHolder ) {
            holder.button.text = getString(R.string.Delete)
            // Deletion is not immediate: the button opens a confirmation card, only its confirm
            // button calls onDeletePressed, and closing it does nothing.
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
            if (position == 1) {
                holder.label.setText(getString(R.string.Start))
                holder.value.setText(start.formattedTime(this))
                holder.itemView.setOnClickListener({ _ ->
                    showTimeKeyboard(0)
                })
            } else {
                holder.label.setText(getString(R.string.End))
                holder.value.setText(end.formattedTime(this))
                holder.itemView.setOnClickListener({ view ->
                    showTimeKeyboard(1)
                })
            }

            holder.setImageDrawable(null)
        }
    }

    /**
     * Both current times are passed whichever section is opened, section 0 being the start and 1
     * the end, and the callback always hands back a full new pair.
     */
    fun showTimeKeyboard(initalSection: Int) {
        val eventChangeFragment = TimeKeyboardFragment()
        val eventDummy = EventDummy()
        eventDummy.startTimeDummy = start.value
        eventDummy.endTimeDummy = end.value
        eventDummy.abbreviationDummy = "i_clock"
        eventDummy.titleDummy = getString(R.string.Between)
        eventChangeFragment.setInitalSection(initalSection)
        eventChangeFragment.updateEvent(eventDummy)
        eventChangeFragment.setStartEndCallback(object : OnStartEndCallback {
            override fun startEndCallback(newStart: TimeInterval, newEnd: TimeInterval) {
                start = newStart
                end = newEnd
                rebuildList()
            }
        })
        showCard(eventChangeFragment)
    }

    fun rebuildList() {
        list.clear()
        // Each cell's id is its index, read from list.size before the add: 0 header, 1 start, 2
        // end, 3 footer.
        list.add(BaseTableCell(list.size, BaseSettingsCellType.HEADER_NO_TEXT.id))
        list.add(BaseTableCell(list.size, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(list.size, BaseSettingsCellType.TEXT.id))
        if (showDeleteButton)
        {
            list.add(BaseTableCell(list.size, BaseSettingsCellType.FOOTER_BUTTON.id))
        }
        else
        {
            list.add(BaseTableCell(list.size, BaseSettingsCellType.FOOTER.id))
        }
        adapter.notifyDataSetChanged()
    }

    override fun onDonePressed() {
        val resultIntent = Intent()

        // Values go back as their string forms in a two-element array, start first, so the
        // receiver has to parse them.
        resultIntent.putExtra("result", arrayOf<String>(start.value.toString(), end.value.toString()))
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
        overridePendingTransition()
    }

    /**
     * Reached only from the confirmation dialog; the result carries no times, only the "delete"
     * flag, and still uses RESULT_OK.
     */
    fun onDeletePressed() {
        val resultIntent = Intent()
        resultIntent.putExtra("delete", true)

        setResult(Activity.RESULT_OK, resultIntent)
        finish()
        overridePendingTransition()
    }
}
