/*
 * Turns RecyclerView scroll positions into paging requests for a RefreshList. Each scroll event
 * reports the page under the first visible item, and asks for more rows at the top or the bottom
 * edge. After either request, isRefreshing blocks any further expandTop or expandBottom until the
 * owner calls notifyMorePages, so each load must be followed by that call. Scroll state changes
 * switch the drawer's swipe flag and report when the list comes to rest.
 */
package app.zentalin.common.ui.view

import androidx.recyclerview.widget.RecyclerView

import app.zentalin.common.ui.DrawerContext

class EndlessScrollListener(
    private val refreshList: RefreshList,
    private val numbrerOfItemsPerPage: Int,
    private val drawerContext: DrawerContext
) : RecyclerView.OnScrollListener() {

    private var isLoading = false
    private var isRefreshing = false
    private var oldVisiblePage = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // The list must use a SuperLayoutManager; with any other manager the cast yields null and
        // the next line throws.
        val layoutManager = recyclerView.layoutManager as? SuperLayoutManager
        val visibleItemCount = layoutManager!!.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItem =
            layoutManager.findFirstVisibleItemPosition()

        if (firstVisibleItem > -1) {
            // Rounds to the nearest page rather than flooring: with 20 per page, first item 9
            // gives (9+10)/20 = 0 and item 10 gives 1. A page size of zero would divide by zero.
            val newPage = (firstVisibleItem + numbrerOfItemsPerPage / 2) / numbrerOfItemsPerPage
            if (oldVisiblePage != newPage) {
                oldVisiblePage = newPage
                refreshList.pageChanged(newPage)
            }
        }
        // While the first page is showing, the top edge is requested once, guarded by
        // isRefreshing.
        if (firstVisibleItem < numbrerOfItemsPerPage) {isLoading = true
            if (!isRefreshing) {
                isRefreshing = true
                refreshList.expandTop()
            }
        }
        else {
            // Near the end of the list: request the next page once
            val isNew = (firstVisibleItem + numbrerOfItemsPerPage) > (totalItemCount - numbrerOfItemsPerPage)
            if (isNew && !isLoading) {
                isLoading = true
                if (!isRefreshing) {
                    isRefreshing = true
                    refreshList.expandBottom()
                }
            }
            else {
                isLoading = false
            }
        }
    }

    /**
     * Call after the requested rows are in the list; until then no further top or bottom request
     * is made.
     */
    fun notifyMorePages() {
        isRefreshing = false
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // The drawer may be swiped only while the list is idle, so a drawer swipe cannot start
        // during a scroll or fling.
        drawerContext.isDrawerSwipable = newState == RecyclerView.SCROLL_STATE_IDLE
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            refreshList.scollStateChangeToIdle()
        }
    }

    interface RefreshList {
        fun expandTop()
        fun expandBottom()
        fun pageChanged(pageNo: Int)
        fun scollStateChangeToIdle()
    }

}
