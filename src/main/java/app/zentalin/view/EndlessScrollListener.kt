/*
 * Watches a RecyclerView's scrolling to report which page is in view. It also asks for more items
 * when the first visible item comes within one page of either end of the list. Only one request is
 * sent until notifyMorePages is called, so the RefreshList must call it after each expandTop or
 * expandBottom finishes.
 */
package app.zentalin.view

import androidx.recyclerview.widget.RecyclerView

/**
 * Helps load more items when scrolling in the recyclerview and by keeping
 * a counter to notify the corresponding fragment adapter to load the data.
 */
class EndlessScrollListener(refreshList: RefreshList, numbrerOfItemsPerPage: Int) : RecyclerView.OnScrollListener() {

    private var isLoading: Boolean = false
    private var isRefreshing: Boolean = false
    private var oldVisiblePage: Int = 0

    private val refreshList: RefreshList = refreshList

    private val numbrerOfItemsPerPage: Int = numbrerOfItemsPerPage

    init {
        this.isLoading = false
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // This throws if the layout manager is not a SuperLayoutManager.
        val llm = (recyclerView.layoutManager as? SuperLayoutManager)!!

        val visibleItemCount = llm.childCount
        val totalItemCount = llm.itemCount
        val firstVisibleItemPosition = llm.findFirstVisibleItemPosition()

        if (firstVisibleItemPosition > -1) {
            // The page is rounded to the nearest one. With 20 items per page, position 9 gives (10
            // + 9) / 20 = 0 and position 10 gives 1. The page size must be positive.
            val page = (numbrerOfItemsPerPage / 2 + firstVisibleItemPosition) / numbrerOfItemsPerPage
            if (oldVisiblePage != page) {
                oldVisiblePage = page
                refreshList.pageChanged(page)
            }
        }

        // load more when within one page of either end
        val preload_offset = numbrerOfItemsPerPage
        // This also fires when nothing is visible, since the position is then -1.
        if (firstVisibleItemPosition < preload_offset) {
            this.isLoading = true
            if (!this.isRefreshing) {
                this.isRefreshing = true
                refreshList.expandTop()
            }
        } else if ((firstVisibleItemPosition + preload_offset > totalItemCount - preload_offset) && !this.isLoading) {
            this.isLoading = true
            if (!this.isRefreshing) {
                this.isRefreshing = true
                refreshList.expandBottom()
            }
        } else {
            this.isLoading = false
        }
    }

    fun notifyMorePages() {
        this.isRefreshing = false
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            refreshList.scollStateChangeToIdle()
        }
    }

    /**
     * A refresh list interface for listening on scroll events
     */
    interface RefreshList {

        fun pageChanged(page: Int)
        fun expandTop()
        fun expandBottom()
        fun scollStateChangeToIdle()
    }
}
