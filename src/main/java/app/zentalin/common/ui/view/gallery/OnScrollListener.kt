package app.zentalin.common.ui.view.gallery

/**
 * Listener of a [Gallery] wheel: scrolling started, scrolling settled on an item, and the offset of
 * the centered item while scrolling.
 */
interface OnScrollListener {
    fun onScrollingStarted(wheel: Gallery)
    fun onScrollingFinished(wheel: Gallery)
    fun onBottomScrollingOffsetChanged(gallery: Gallery, newOffset: Int)
}
