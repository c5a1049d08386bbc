/*
 * Centers an adapter position in a RecyclerView by passing its item view to
 * TabbarActivity.scrollToCenter; if that position has no view holder yet, the run does nothing and
 * does not retry.
 */
package app.zentalin.common.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class ScrollToItemRunnable(
    private val rv: RecyclerView,
    private val position: Int,
    private val offset: Int,
    private val layoutManager: LinearLayoutManager,
) : Runnable {

    override fun run() {
        val holder = rv.findViewHolderForAdapterPosition(position)
        if (holder != null) {
            TabbarActivity.scrollToCenter(rv, offset, layoutManager, position, holder.itemView)
        }
    }
}
