/*
 * Turns a tap on a month page's day cell into an action on that day, reading and writing selection
 * state held on the month fragment. It first finds the week row and day column from the adapter
 * position and the view's recorded click column. Outside edit mode it opens the selected-day list
 * view next to the cell. In edit mode, a tap either steps the multi-day selection, toggles a shift
 * from the selected template, or prompts the user to pick a shift. A multi-day selection needs a
 * start tap before an end tap, except paste, which needs only one tap.
 */
package app.zentalin.calendar.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import app.zentalin.R
import app.zentalin.calendar.ui.components.MonthContentView
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking

class ItemClickHandler(private val monthFragment: MonthFragment, private val context: Context) : MonthFragment.ItemClickListener {

    override fun onItemClick(view: View, position: Int) {
        // The help text is hidden after 300 ms on the main looper, but only if it was showing when
        // the tap arrived.
        if (monthFragment.helpText != null) {
            Handler(Looper.getMainLooper()).postDelayed({
                monthFragment.hideHelpText()
            }, 300)
        }

        val calendarMonthView = view as MonthContentView
        // A value of -1 means the tap hit no day, and then nothing happens.
        val calendarMonthPos = calendarMonthView.itemClickPosition
        if (calendarMonthPos > -1) {
            // The first position of each group of eight gives remainder 0, so week -1, and is
            // rejected below. Position 11 gives 11 % 8 - 1 = 2, the third week row.
            val weekNumber = position % 8 - 1
            val monthNumber = position / monthFragment.numberOfItemsPerPage
            if (monthNumber < 0 || weekNumber < 0) {
                Log.e("invalid click index monthIndex $monthNumber weekIndex $weekNumber")
                return
            }
            val calendarWeek = monthFragment.calendarMonths[monthNumber].weeks[weekNumber]
            // Rejects a column past this week's day list, so the lookup below cannot go out of
            // range.
            if (calendarMonthPos > -1 && calendarMonthPos >= calendarWeek.days.size) {
                Log.e("invalid calendar month click position $calendarMonthPos")
                return
            }

            val calendarDay = calendarWeek.days[calendarMonthPos]
            if (monthFragment.isInEditMode) {
                // edit mode
                if (!(calendarDay.dayOfThisMonth || Preferences.get(context).otherMonthAlpha != 0f)) {
                    return
                }

                if (monthFragment.isInEditViewMultiMode) {
                    if (monthFragment.editViewMultiSelectMode == EditViewMultiSelectMode.none) {
                        return
                    }
                    // The first tap stores the start and asks for an end. The end stays null until
                    // a later tap.
                    if (monthFragment.selectedMultiEditDayStart == null && monthFragment.editViewMultiSelectMode != EditViewMultiSelectMode.paste) {
                        monthFragment.selectedMultiEditDayStart = calendarDay
                        monthFragment.showEditInfo(
                            context.getString(R.string.select_end),
                            monthFragment.requireContext().getDrawable(R.drawable.select_end)!!,
                        )
                    } else if (monthFragment.selectedMultiEditDayEnd == null) {
                        // In paste mode the tapped day is the start and the end follows from the
                        // pasted length. A 3-day paste tapped on the 10th ends on the 12th.
                        if (monthFragment.editViewMultiSelectMode == EditViewMultiSelectMode.paste) {
                            monthFragment.selectedMultiEditDayStart = calendarDay
                            val editViewAdapter =
                                (monthFragment.activity as TabbarActivity).editViewAdapter!!
                            val pasteItem =
                                editViewAdapter.pasteItem
                            if (pasteItem == null) {
                                Log.d("pasteItem is null - do nothing")
                                return
                            }
                            monthFragment.selectedMultiEditDayEnd =
                                calendarDay.calendarDayByAdding(
                                    pasteItem.days - 1,
                                )
                        } else {
                            // For the other modes the tapped day becomes the end. Its distance
                            // from the start is measured in whole days, ignoring which way it
                            // points.
                            val selectedMultiEditDayStartDate =
                                monthFragment.selectedMultiEditDayStart!!.toDate()
                            val selectedDiff =
                                calendarDay.toDate().time - selectedMultiEditDayStartDate.time
                            // The conversion truncates, so 36 hours gives 1 day. A tap before the
                            // start is counted by its distance and is swapped below.
                            val selectedDays =
                                TimeUnit.DAYS.convert(Math.abs(selectedDiff), TimeUnit.MILLISECONDS)
                            // The message splits the count into years of 365 days plus leftover
                            // days, so 400 days reads as 1 and 35. The end stays null, so the next
                            // tap is again taken as an end for the same start.
                            if (selectedDays > Constants.MAX_MULTI_SELECTION_DAYS) {
                                val errorMessage = monthFragment.getString(
                                    R.string.you_selected_i_days_the_maximum_is_i_days_please_decrease_your_selection,
                                    selectedDays / 365,
                                    selectedDays % 365,
                                    Constants.MAX_MULTI_SELECTION_DAYS / 365,
                                )
                                (monthFragment.activity as TabbarActivity).showErrorMessage(
                                    errorMessage,
                                )
                                Log.d(errorMessage)
                                return
                            }
                            monthFragment.selectedMultiEditDayEnd = calendarDay
                        }
                        monthFragment.hideEditInfo(true)
                        // In paste mode a paste item with zero days would give an end before the
                        // start.
                        if (monthFragment.selectedMultiEditDayStart != null && monthFragment.selectedMultiEditDayEnd != null) {
                            // swap start and end dates if they are in wrong order
                            if (monthFragment.selectedMultiEditDayStart!!.toDate()
                                    .after(monthFragment.selectedMultiEditDayEnd!!.toDate())
                            ) {
                                // Outside paste mode the end is the tapped day, so putting the
                                // tapped day into the start completes the swap.
                                monthFragment.selectedMultiEditDayEnd =
                                    monthFragment.selectedMultiEditDayStart
                                monthFragment.selectedMultiEditDayStart = calendarDay
                            }

                            // runBlocking holds the tapping thread until the repository returns
                            // the shifts in the inclusive range.
                            monthFragment.selectedMultiEditEntries = runBlocking {
                                monthFragment.calendarRepository.shiftsBetween(
                                    monthFragment.selectedMultiEditDayStart!!,
                                    monthFragment.selectedMultiEditDayEnd!!,
                                )
                            }
                            // Delete, paste and rotation ask for confirmation with the number of
                            // affected shifts. Copy instead builds a paste from the selection.
                            if (monthFragment.editViewMultiSelectMode ==
                                EditViewMultiSelectMode.delete
                            ) {
                                monthFragment.confirmDeleteShifts(
                                    monthFragment.selectedMultiEditEntries!!
                                        .size,
                                )
                            } else if (monthFragment.editViewMultiSelectMode ==
                                EditViewMultiSelectMode.paste
                            ) {
                                monthFragment.confirmPaste(
                                    monthFragment.selectedMultiEditEntries!!
                                        .size,
                                )
                            } else if (monthFragment.editViewMultiSelectMode ==
                                EditViewMultiSelectMode.rotation
                            ) {
                                monthFragment.confirmTemplateRotation(
                                    monthFragment.selectedMultiEditEntries!!
                                        .size,
                                )
                            } else if (monthFragment.editViewMultiSelectMode ==
                                EditViewMultiSelectMode.copy
                            ) {
                                monthFragment.createMultiSelectionPaste()
                            }
                        }
                    }
                    // Redraws every page after any multi-mode tap that got this far, so a start
                    // tap alone also refreshes the highlight.
                    monthFragment.reloadAllPages()
                } else if (monthFragment.selectedTemplate != null) {
                    // quick add mode from template
                    runBlocking {
                        // With a template chosen, each tap creates or deletes a shift on that day,
                        // using the chosen start and end times. A sound plays afterwards.
                        monthFragment.calendarRepository.createOrDeleteShiftAt(
                            calendarDay,
                            monthFragment.selectedTemplate!!,
                            monthFragment.selectedTemplateStartTime,
                            monthFragment.selectedTemplateEndTime,
                        )
                    }
                    monthFragment.viewUtil().playInsertSound(monthFragment.activity)
                } else {
                    // With neither multi-mode nor a template, the user is asked to pick a shift.
                    // The prompt is skipped in multi-window mode.
                    if (!(monthFragment.activity as TabbarActivity).isInMultiWindowMode) {
                        monthFragment.showEditInfo(
                            context.getString(R.string.select_shift),
                            context.getDrawable(R.drawable.select_down)!!,
                        )
                    }
                }
            } else {
                if (!calendarDay.dayOfThisMonth && Preferences.get(context).otherMonthAlpha == 0f) {
                    // do not show day view of other month days
                    return
                }
                // The selected day is stored on the fragment before the list view opens, which
                // reads it back non-null.
                monthFragment.selectedDay = calendarDay
                // The column's left edge within the page: a view at x = 0 with 100 px items and
                // column 3 gives 300.
                val x =
                    calendarMonthView.x + calendarMonthView.itemWidth * calendarMonthPos
                var y = calendarMonthView.y
                // Rows after index 2 open the view with a day header at the row's top edge. Rows 0
                // to 2 pivot at the row's bottom, 7 dp above it, without a header.
                val hasDayHeader = if (weekNumber > 2) {
                    true
                } else {
                    y += (
                        calendarMonthView.height - monthFragment.viewUtil()
                            .dpToPx(7f)
                    ).toFloat()
                    false
                }

                // translate the click position onto the midpoint of the day item
                val selectedDayMidX = calendarMonthView.paddingLeft + x + calendarMonthView.itemWidth / 2
                // getOrNull yields null for a position past the last month, and then the week is
                // not shown at the top.
                val parent = monthFragment.calendarMonths.getOrNull(
                    position / monthFragment.numberOfItemsPerPage,
                )
                val showCalendarWeekAtTop =
                    parent != null && !monthFragment.lastDayVisible(parent)
                monthFragment.showSelectedDayListView(
                    pivotX = selectedDayMidX,
                    pivotY = y,
                    hasDayHeader,
                    monthFragment.selectedDay!!,
                    dayOfCalendarMonth = -1f,
                    showCalendarWeekAtTop,
                )
                // Refreshes the visible items so the new selection is drawn.
                monthFragment.notifyVisibleItemsChanged()
            }
        }
    }
}
