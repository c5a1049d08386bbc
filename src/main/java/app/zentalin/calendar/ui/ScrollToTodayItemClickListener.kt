/*
 * Ignores the tapped view and position and calls scrollToToday(true).
 */
package app.zentalin.calendar.ui

import android.view.View

class ScrollToTodayItemClickListener(private val fragment: MonthFragment) : MonthFragment.ItemClickListener {
    override fun onItemClick(view: View, position: Int) {
        fragment.scrollToToday(true)
    }
}
