/*
 * Handles an item click by scrolling the month fragment back to today.
 */
package app.zentalin

import android.view.View

class MonthFragmentMyRecyclerViewAdapter1(
    private val fragment: MonthFragment,
) : MonthFragment.ItemClickListener {

    override fun onItemClick(view: View, position: Int) {
        fragment.scrollToToday(true)
    }
}
