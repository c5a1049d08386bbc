package app.zentalin.common.ui.view

import android.content.Context
import android.graphics.PointF
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import java.util.Objects

class SuperLayoutManager(context: Context): LinearLayoutManager(context) {

    override fun smoothScrollToPosition(
            recyclerView: RecyclerView,
            state: RecyclerView.State,
            position: Int
    ) {
        val smoothScroller: SuperLayoutManager.TopSnappedSmoothScroller = TopSnappedSmoothScroller(Objects.requireNonNull(recyclerView.context))
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    private inner class TopSnappedSmoothScroller(context: Context): LinearSmoothScroller(context) {
        /**
         * Passes the layout manager's direction to the scroller so it knows which way to move.
         */
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@SuperLayoutManager.computeScrollVectorForPosition(targetPosition)
        }

        /**
         * Uses half the default duration, capped at 100 ms: a default of 300 becomes 100, and 120
         * becomes 60.
         */
        override fun calculateTimeForScrolling(dx: Int): Int {
            val timeForScrolling = super.calculateTimeForScrolling(dx)/2
            return if (timeForScrolling > 100) {
                100
            } else {
                timeForScrolling
            }
        }

        /**
         * Puts the target item's top at the top of the list, instead of stopping as soon as it is
         * visible.
         */
        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }
}
