/*
 * Hands the item at an adapter position to scrollToCenter, together with the given offset and
 * layout manager.
 */
package app.zentalin.common.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ScrollToCenterRunnable(
    private val rv: RecyclerView,
    private val position: Int,
    private val offset: Int,
    private val layoutManager: androidx.recyclerview.widget.LinearLayoutManager
) : Runnable {
    override fun run() {
        // Returns null when that item is not currently laid out; in that case run does nothing and
        // nothing retries.
        val vh = rv.findViewHolderForAdapterPosition(position)
        if (vh != null) {
            scrollToCenter(rv, offset, layoutManager, position, vh.itemView)
        }
    }
}
