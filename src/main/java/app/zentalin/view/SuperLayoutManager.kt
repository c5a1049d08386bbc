/*
 * A linear layout manager whose smooth scrolls bring the target item to the top of the list and
 * run faster than the default scroller.
 */
package app.zentalin.view

import android.content.Context
import android.graphics.PointF

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class SuperLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val linearSmoothScroller = TopSnappedSmoothScroller(recyclerView.context)
        linearSmoothScroller.targetPosition = position
        startSmoothScroll(linearSmoothScroller)
    }

    private inner class TopSnappedSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            // Delegates to the outer manager so the scroller knows which direction to move when
            // the target is off screen.
            return this@SuperLayoutManager.computeScrollVectorForPosition(targetPosition)
        }
        override fun calculateTimeForScrolling(dx: Int): Int {
            // Halves the default time and caps it at 100 ms. For example, 300 becomes 150 and then
            // 100, while 120 becomes 60.
            val timeForScrolling = super.calculateTimeForScrolling(dx)/2
            return if (timeForScrolling > 100) 100 else timeForScrolling
        }
        override fun getVerticalSnapPreference(): Int {
            // Aligns the target item's top edge with the list's top edge, whichever direction the
            // scroll comes from.
            return SNAP_TO_START
        }

    }
}
