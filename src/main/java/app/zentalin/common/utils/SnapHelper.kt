package app.zentalin.common.utils

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Snaps a list to pages of numberOfItemsPerPage items, e.g. one month of the month list: after a
 * scroll or fling the first item of a page lines up with the start of the list.
 */
class SnapHelper : androidx.recyclerview.widget.SnapHelper() {

    var numberOfItemsPerPage: Int = 1

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val distance = IntArray(2)
        if (layoutManager.canScrollHorizontally()) {
            distance[0] = layoutManager.getDecoratedLeft(targetView) - layoutManager.paddingLeft
        }
        if (layoutManager.canScrollVertically()) {
            distance[1] = layoutManager.getDecoratedTop(targetView) - layoutManager.paddingTop
        }
        return distance
    }

    /**
     * The first item of the page that starts nearest to the start of the list.
     */
    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        val pageStart = firstPageStart(layoutManager) ?: return null
        val current = layoutManager.findViewByPosition(pageStart)
        val next = layoutManager.findViewByPosition(pageStart + numberOfItemsPerPage)
        if (current == null) return next
        if (next == null) return current
        return if (abs(offset(layoutManager, current)) <= abs(offset(layoutManager, next))) current else next
    }

    /**
     * A fling forward goes to the next page, a fling back to the start of the page in view.
     */
    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val pageStart = firstPageStart(layoutManager) ?: return RecyclerView.NO_POSITION
        val velocity = if (layoutManager.canScrollVertically()) velocityY else velocityX
        val target = if (velocity > 0) pageStart + numberOfItemsPerPage else pageStart
        return target.coerceIn(0, maxOf(layoutManager.itemCount - 1, 0))
    }

    private fun firstPageStart(layoutManager: RecyclerView.LayoutManager): Int? {
        val linearLayoutManager = layoutManager as? LinearLayoutManager ?: return null
        val first = linearLayoutManager.findFirstVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION) return null
        val perPage = maxOf(numberOfItemsPerPage, 1)
        return first - first % perPage
    }

    private fun offset(layoutManager: RecyclerView.LayoutManager, view: View): Int =
        if (layoutManager.canScrollVertically()) {
            layoutManager.getDecoratedTop(view) - layoutManager.paddingTop
        } else {
            layoutManager.getDecoratedLeft(view) - layoutManager.paddingLeft
        }
}
