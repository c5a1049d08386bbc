/*
 * Any tap on an item scrolls the month list back to today, passing true.
 */
package app.zentalin.event.ui

import android.view.View

class ScrollToTodayItemClickListener(var monthFragment: MonthFragment) :
    MonthFragment.ItemClickListener {
    override fun onItemClick(view: View, position: Int) {
        monthFragment.scrollToToday(true)
    }
}
