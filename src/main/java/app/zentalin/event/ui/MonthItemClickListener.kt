/*
 * Routes a tap on a week row of the month list either to the selected-day popup or to an edit
 * action, keeping all state on the MonthFragment. onItemClick maps the adapter position to a month
 * page and a week, then uses the view's itemClickPosition to find the day. It ignores days of
 * neighbouring months when otherMonthAlpha makes them fully transparent. Outside edit mode it
 * positions and shows the day list. In multi-select edit mode, taps fix a start and end day, load
 * the shifts between them and start the mode's confirm or copy step. In single edit mode a tap
 * creates or deletes a shift from the selected template.
 */
package app.zentalin.event.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.View

import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.CalendarMonth
import app.zentalin.common.domain.model.PasteItem
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.event.ui.components.MonthContentView

import kotlinx.coroutines.runBlocking

/**
 * [MonthFragment.ItemClickListener] which handles clicks at the days of the month pages.
 */
class MonthItemClickListener(var monthFragment: MonthFragment, var context: Context) :
    MonthFragment.ItemClickListener {
    /**
     * Outside of edit mode shows the list of the clicked day; in edit mode selects a range of days
     * or creates or deletes a shift at the clicked day.
     * @param view Month's RecyclerView item
     * @param position Clicked position
     */
    override fun onItemClick(view: View, position: Int) {
        // Hiding the help text is posted to the main looper with a 300 ms delay instead of being
        // done inline.
        if (monthFragment.helpText != null) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ monthFragment.hideHelpText() }, 300)
        }
        // The cast throws ClassCastException if this listener is attached to a view that is not a
        // MonthContentView.
        val monthContentView = view as MonthContentView

        // clickPosition -> the clicked day within the week, -1 if no day was hit
        val clickPosition: Int = monthContentView.itemClickPosition
        // The week index uses a fixed cycle of 8 items, while the month index divides by
        // numberOfItemsPerPage. Position 11 gives week 11 % 8 - 1 = 2, and any multiple of 8 gives
        // -1, which the next check rejects.
        if (clickPosition > -1) {
            // wkPosition -> the week of the clicked item within its month page
            val wkPosition: Int = (position % 8) - 1

            // monthPosition -> the index of the month page
            val monthPosition: Int =
                position / monthFragment.numberOfItemsPerPage
            // A negative index skips to the error log at the end; an index beyond calendarMonths
            // or the month's weeks is not checked here and would throw.
            if (monthPosition >= 0 && wkPosition >= 0) {
                // wk -> the week which contains the clicked day at clickPosition
                val wk =
                    (monthFragment.calendarMonths.get(monthPosition) as CalendarMonth).weeks[wkPosition]
                // A day index past the end of the week's days list is logged and the tap is
                // dropped.
                if (clickPosition > -1 && clickPosition >= wk!!.days.size) {
                    Log.e("invalid calendar month click position $clickPosition")
                    return
                }
                val calendarDay: CalendarDay = wk!!.days[clickPosition]!!
                // not in edit mode: show the list of the selected day
                if (!monthFragment.isInEditMode) {
                    // Days belonging to the previous or next month react only while they are drawn
                    // visibly, that is, while otherMonthAlpha is non-zero.
                    if (!calendarDay.dayOfThisMonth) {
                        if (Preferences[context].otherMonthAlpha == 0f) {
                            return
                        }
                    }
                    monthFragment.selectedDay = calendarDay
                    // x starts at the left edge of the tapped cell; with itemWidth 100 and
                    // clickPosition 3 it is the view's x plus 300, and padding and half a cell
                    // (50) are added below to reach the cell centre.
                    var x = monthContentView.x + (monthContentView.itemWidth * clickPosition).toFloat()
                    var y = monthContentView.getY()

                    val onLastWeek: Boolean
                    // Weeks with index 3 or higher keep y at the top of the row and are flagged
                    // onLastWeek, while earlier weeks move y to the row's bottom minus 7 dp.
                    if (wkPosition > 2) {
                        onLastWeek = true
                    } else {
                        // place the popup below the week
                        y = y + monthContentView.getHeight() - monthFragment.viewUtil()
                            .dpToPx(7f)
                        onLastWeek = false
                    }
                    x += monthContentView.getPaddingLeft().toFloat()
                    x += monthContentView.itemWidth / 2f
                    val currentMonth: CalendarMonth? =
                        monthFragment.calendarMonths.getOrNull(position / monthFragment.numberOfItemsPerPage)
                    // shiftsBelow is true only when the month page exists and the fragment reports
                    // that its last day is not visible.
                    val shiftsBelow: Boolean = null != currentMonth && !with(monthFragment) { currentMonth.lastDayVisible() }
                    monthFragment.showSelectedDayListView(
                        x,
                        y,
                        onLastWeek,
                        monthFragment.selectedDay!!,
                        -1f,
                        shiftsBelow
                    )
                    // Redraws the visible rows so that the newly selected day is shown.
                    monthFragment.notifyVisibleItemsChanged()
                    return
                } else {
                    if (!calendarDay.dayOfThisMonth) {
                        if (Preferences[context].otherMonthAlpha == 0f) {
                            return
                        }
                    }
                    // In multi mode with no select mode chosen, taps are ignored.
                    if (monthFragment.isInEditViewMultiMode) {
                        if (monthFragment.editViewMultiSelectMode === EditViewMultiSelectMode.none) {
                            return
                        }
                        // The first tap stores the start and prompts for the end, except in paste
                        // mode, which skips this branch so one tap sets both days.
                        if (monthFragment.selectedMultiEditDayStart == null && monthFragment.editViewMultiSelectMode !== EditViewMultiSelectMode.paste) {
                            monthFragment.selectedMultiEditDayStart = calendarDay
                            monthFragment.showEditInfo(
                                context.getString(R.string.select_end),
                                monthFragment.requireContext().getDrawable(R.drawable.select_end)!!
                            )
                        } else if (monthFragment.selectedMultiEditDayEnd == null) {
                            // In paste mode the tapped day becomes the start and the end is
                            // derived from the paste length; for example, pasteItem.days = 3 ends
                            // two days later.
                            if (monthFragment.editViewMultiSelectMode === EditViewMultiSelectMode.paste) {
                                monthFragment.selectedMultiEditDayStart = calendarDay
                                val pasteItem: PasteItem? =
                                    (monthFragment.activity as TabbarActivity).getEditViewAdapter()!!.pasteItem
                                if (pasteItem == null) {
                                    Log.d("pasteItem is null - do nothing")
                                    return
                                }
                                monthFragment.selectedMultiEditDayEnd =
                                    calendarDay.calendarDayByAdding(pasteItem.days - 1)
                            } else {
                                // Whole days between the taps, in either direction; a partial day is truncated.
                                val days: Long =
                                    Math.abs(calendarDay.toDate().time - monthFragment.selectedMultiEditDayStart!!.toDate().time) / DateUtils.DAY_IN_MILLIS
                                // The error message splits the span into whole years and leftover
                                // days, so 800 days reads as 2 and 70, and the limit is shown in
                                // whole years.
                                if (days > Constants.MAX_MULTI_SELECTION_DAYS) {
                                    val string = monthFragment.getString(
                                        R.string.you_selected_i_days_the_maximum_is_i_days_please_decrease_your_selection,
                                        days / 365,
                                        days % 365,
                                        Constants.MAX_MULTI_SELECTION_DAYS / 365
                                    )
                                    (monthFragment.activity as TabbarActivity).showErrorMessage(string)
                                    Log.d(string)
                                    return
                                }
                                monthFragment.selectedMultiEditDayEnd = calendarDay
                            }
                            // The edit hint is hidden once an end day has been set.
                            monthFragment.hideEditInfo(true)
                            if (monthFragment.selectedMultiEditDayStart != null && monthFragment.selectedMultiEditDayEnd != null) {
                                // When the start is later than the end, the end takes the old
                                // start and the start becomes the tapped day, which in range
                                // selection was the end, so the pair is swapped.
                                if (monthFragment.selectedMultiEditDayStart!!.toDate()
                                        .after(monthFragment.selectedMultiEditDayEnd!!.toDate())
                                ) {
                                    // swap
                                    monthFragment.selectedMultiEditDayEnd =
                                        monthFragment.selectedMultiEditDayStart
                                    monthFragment.selectedMultiEditDayStart = calendarDay
                                }
                                // runBlocking holds the calling thread until the repository
                                // returns the shifts in the range.
                                monthFragment.selectedMultiEditEntries =
                                    runBlocking {
                                        monthFragment.zentalinEventRepository
                                            .shiftsBetweenSelected(
                                                monthFragment.selectedMultiEditDayStart!!,
                                                monthFragment.selectedMultiEditDayEnd!!
                                            )
                                    }
                                // Delete, paste and rotation ask for confirmation with the entry
                                // count. Copy builds the paste item directly and leaves
                                // interactedWithCalendar unchanged.
                                if (monthFragment.editViewMultiSelectMode === EditViewMultiSelectMode.delete) {
                                    monthFragment.confirmDeleteShifts(monthFragment.selectedMultiEditEntries!!.size)
                                    monthFragment.interactedWithCalendar = true
                                } else if (monthFragment.editViewMultiSelectMode === EditViewMultiSelectMode.paste) {
                                    monthFragment.interactedWithCalendar = true
                                    monthFragment.confirmPaste(monthFragment.selectedMultiEditEntries!!.size)
                                } else if (monthFragment.editViewMultiSelectMode === EditViewMultiSelectMode.rotation) {
                                    monthFragment.confirmTemplateRotation(monthFragment.selectedMultiEditEntries!!.size)
                                    monthFragment.interactedWithCalendar = true
                                } else if (monthFragment.editViewMultiSelectMode === EditViewMultiSelectMode.copy) {
                                    monthFragment.createMultiSelectionPaste()
                                }
                            }
                        }
                        // All pages are reloaded after every multi-select tap that reaches this
                        // point, the first tap included.
                        monthFragment.reloadAllPages()
                    } else {
                        // With a template selected, the shift at this day is created or deleted
                        // while the thread blocks, and an insert sound is played.
                        if (monthFragment.selectedTemplate != null) {
                            runBlocking {
                                monthFragment.zentalinEventRepository
                                    .createOrDeleteShiftAt(
                                        calendarDay,
                                        monthFragment.selectedTemplate!!,
                                        monthFragment.selectedTemplateStartTime,
                                        monthFragment.selectedTemplateEndTime
                                    )
                            }
                            monthFragment.viewUtil().playInsertSound(monthFragment.activity)
                            monthFragment.interactedWithCalendar = true
                        } else if (!(monthFragment.activity as TabbarActivity).isInMultiWindowMode) {
                            // Without a selected template, a hint asking the user to pick a shift
                            // is shown, unless the activity is in multi-window mode.
                            monthFragment.showEditInfo(
                                context.getString(R.string.select_shift),
                                context.getDrawable(R.drawable.select_down)!!
                            )
                        }
                    }
                }

                return
            }

            // Reached only when the month or week index came out negative.
            Log.e("invalid click index monthIndex $monthPosition weekIndex $wkPosition")
        }
    }
}
