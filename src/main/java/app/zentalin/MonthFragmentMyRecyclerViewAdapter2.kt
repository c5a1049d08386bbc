/*
 * Turns a tap on a week row of the month grid into a calendar day and acts on it, using the
 * adapter position and the view's clicked column. In edit mode it runs a range selection, a
 * one-click paste, or a shift toggle from the selected template. Outside edit mode it records
 * selectedDay and places the day-list popup under or above the tapped day. Range state lives on
 * MonthFragment: for copy, delete and template rotation, the first click sets
 * selectedMultiEditDayStart and a later click sets selectedMultiEditDayEnd, loads the shifts in
 * between and asks for confirmation.
 */
package app.zentalin

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import app.zentalin.calendar.EditViewMultiSelectMode
import app.zentalin.util.Log
import app.zentalin.util.Preferences
import app.zentalin.view.MonthContentView
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/** onClick of MonthContentView **/
class MonthFragmentMyRecyclerViewAdapter2(
    private val monthFragment: MonthFragment,
    private val context: Context,
) : MonthFragment.ItemClickListener {

    override fun onItemClick(view: View, position: Int) {
        // hide help text
        monthFragment.helpText?.also {
            // Only posted when a help text exists; it hides 300 ms later on the main thread.
            Handler(Looper.getMainLooper()).postDelayed({
                monthFragment.hideHelpText()
            }, 300)
        }

        // calculate position
        val monthContentView = view as MonthContentView
        val clickPosition = monthContentView.itemClickPosition

        // itemClickPosition is the tapped column within the row; a negative value means the view
        // registered no hit.
        if (clickPosition <= -1) {
            return // no position for click
        }

        // get click day
        val weekIndex = position % 8 - 1
        // Integer division, so every position within one page maps to the same month.
        val monthIndex = position / monthFragment.numberOfItemsPerPage

        if (monthIndex < 0 || weekIndex < 0) {
            Log.e("invalid click index monthIndex $monthIndex weekIndex $weekIndex")
            return
        }

        val calendarMonth = monthFragment.calendarMonths[monthIndex]

        val week = calendarMonth.weeks[weekIndex]

        if (clickPosition > -1) {
            // Stops an index past the row's days from reaching week.days below.
            if (week.days.size <= clickPosition) {
                // this should never happen
                Log.e("invalid calendar month click position $clickPosition")
                return // do nothing
            }
        }

        val clickedCalendarDay = week.days[clickPosition]

        if (monthFragment.isInEditMode) {
            // edit mode clicked
            if (!clickedCalendarDay.dayOfThisMonth && Preferences.get(context).otherMonthAlpha == 0F) {
                return // invisible day
            }

            // multi selection
            if (monthFragment.isInEditViewMultiMode) {
                if (monthFragment.editViewMultiSelectMode == EditViewMultiSelectMode.none) {
                    return
                }
                // Paste mode skips this branch because it sets the start and end together on a
                // single click.
                if (monthFragment.selectedMultiEditDayStart == null && monthFragment.editViewMultiSelectMode != EditViewMultiSelectMode.paste) {
                    // set selection start
                    monthFragment.selectedMultiEditDayStart = clickedCalendarDay
                    monthFragment.showEditInfo(
                        context.getString(R.string.select_end),
                        monthFragment.requireContext().getDrawable(R.drawable.select_end)!!
                    )
                } else {
                    // If both ends are already set, nothing changes here, but reloadAllPages below
                    // still runs.
                    if (monthFragment.selectedMultiEditDayEnd == null) {
                        if (monthFragment.editViewMultiSelectMode == EditViewMultiSelectMode.paste) {
                            // set paste start
                            monthFragment.selectedMultiEditDayStart = clickedCalendarDay
                            val tabbarActivity = monthFragment.activity as TabbarActivity
                            val editViewAdapter = tabbarActivity.editViewAdapter!!
                            val pasteItem = editViewAdapter.pasteItem

                            if (pasteItem == null) {
                                Log.d("pasteItem is null - do nothing")
                                return
                            }

                            // user is not selecting an end day. select end day based on the days to paste
                            monthFragment.selectedMultiEditDayEnd =
                                clickedCalendarDay.calendarDayByAdding(pasteItem.days - 1)
                        } else {
                            // set selection end

                            // check max diff
                            val startDate = monthFragment.selectedMultiEditDayStart!!
                            // A click before the start counts by its distance too. TimeUnit.convert
                            // truncates, so a partial day does not count toward the limit.
                            val diff =
                                abs(clickedCalendarDay.toDate().time - startDate.toDate().time)
                            val daysDiff =
                                TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)

                            // The message shows the day count split by 365. For example, 800 days
                            // gives 2 and 70, and the limit is shown as MAX_MULTI_SELECTION_DAYS /
                            // 365.
                            if (daysDiff > Constants.MAX_MULTI_SELECTION_DAYS) {
                                // show error that selection was too long
                                val message = monthFragment.getString(
                                    R.string.you_selected_i_days_the_maximum_is_i_days_please_decrease_your_selection,
                                    daysDiff / 365, // years
                                    daysDiff % 365,
                                    Constants.MAX_MULTI_SELECTION_DAYS / 365
                                )
                                val activity = monthFragment.activity as TabbarActivity
                                activity.showErrorMessage(message)
                                Log.d(message)
                                // Start stays set and end stays null, so the next click is again
                                // treated as choosing the end.
                                return // no selection possible - show error msg
                            } else {
                                monthFragment.selectedMultiEditDayEnd =
                                    clickedCalendarDay
                            }
                        }
                        // hide edit info
                        monthFragment.hideEditInfo(true)
                        if (monthFragment.selectedMultiEditDayStart != null && monthFragment.selectedMultiEditDayEnd != null) {
                            // start should be < than end - else make end start
                            if (monthFragment.selectedMultiEditDayStart!!
                                    .toDate().after(monthFragment.selectedMultiEditDayEnd!!.toDate())
                            ) {
                                // In the select-end path the end is the clicked day, so these two
                                // assignments swap start and end.
                                monthFragment.selectedMultiEditDayEnd =
                                    monthFragment.selectedMultiEditDayStart
                                monthFragment.selectedMultiEditDayStart = clickedCalendarDay
                            }
                            // The number of shifts found is passed to each confirm step. Copy
                            // builds the paste right away, with no confirmation.
                            monthFragment.selectedMultiEditEntries =
                                monthFragment.database.shiftsBetween(
                                    monthFragment.selectedMultiEditDayStart!!,
                                    monthFragment.selectedMultiEditDayEnd!!
                                )

                            if (monthFragment.editViewMultiSelectMode == EditViewMultiSelectMode.delete) {
                                monthFragment.confirmDeleteShifts(monthFragment.selectedMultiEditEntries!!.size)
                            } else if (monthFragment.editViewMultiSelectMode == EditViewMultiSelectMode.paste) {
                                monthFragment.confirmPaste(monthFragment.selectedMultiEditEntries!!.size)
                            } else if (monthFragment.editViewMultiSelectMode == EditViewMultiSelectMode.templateRotation) {
                                monthFragment.confirmTemplateRotation(monthFragment.selectedMultiEditEntries!!.size)
                            } else if (monthFragment.editViewMultiSelectMode == EditViewMultiSelectMode.copy) {
                                // copy
                                monthFragment.createMultiSelectionPaste()
                            }
                        }
                    }
                }
                // Every multi-mode click that gets past the early returns reloads all pages.
                monthFragment.reloadAllPages()
            } else {
                // selected template
                if (monthFragment.selectedTemplate != null) {
                    // user selected template
                    monthFragment.database.createOrDeleteShiftAt(
                        clickedCalendarDay,
                        monthFragment.selectedTemplate!!,
                        monthFragment.selectedTemplateStartTime,
                        monthFragment.selectedTemplateEndTime
                    )

                    // no showEditInfo here
                    monthFragment.viewUtil().playInsertSound(monthFragment.activity)
                } else {
                    // nothing selected yet
                    // info: select shift - down

                    val activity = monthFragment.activity as TabbarActivity
                    // In multi-window mode, a tap with no template selected does nothing.
                    if (activity.isInMultiWindowMode) {
                        // do not show edit info in multi window mode
                    } else {
                        monthFragment.showEditInfo(
                            context.getString(R.string.select_shift),
                            context.getDrawable(R.drawable.select_down)!!
                        )
                    }
                }
            }
        } else {
            if (!clickedCalendarDay.dayOfThisMonth && Preferences.get(context).otherMonthAlpha == 0F) {
                return // invisible day
            }

            monthFragment.selectedDay = clickedCalendarDay

            val paddingStart = monthContentView.width
            val dayWidth = monthContentView.itemWidth
            // Centre of the tapped day. For example, view x 0, itemWidth 100 and column 2 give 0 +
            // 200 + 50 = 250, before paddingLeft_2 is added.
            var popupX =
                monthContentView.x + dayWidth * clickPosition + dayWidth / 2
            var popupY = monthContentView.y

            var onTop = false
            // Rows with weekIndex 3 or more open the popup above, at the row's top y. Earlier rows
            // open it at the row's bottom, raised by 7 dp.
            if (weekIndex > 2) {
                onTop = true
                // last visible row
                // show above clicked position
            } else {
                popupY += monthContentView.height - monthFragment.viewUtil().dpToPx(7F)
            }

            popupX += monthContentView.paddingLeft_2

            // getOrNull here means a missing month is treated as the last visible day, which turns
            // the margin off.
            val calendarMonth =
                monthFragment.calendarMonths.getOrNull(position / monthFragment.numberOfItemsPerPage)
            // last visible day post card margin
            val lastVisibleDay = calendarMonth == null || monthFragment.lastDayVisible(calendarMonth)

            monthFragment.showSelectedDayListView(
                popupX.toFloat(),
                popupY,
                onTop,
                monthFragment.selectedDay!!,
                alpha = -1F,
                margin = !lastVisibleDay
            )
            // Redraws the visible rows so they reflect the new selectedDay.
            monthFragment.notifyVisibleItemsChanged()
        }
    }
}
