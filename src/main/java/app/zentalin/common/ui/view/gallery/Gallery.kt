package app.zentalin.common.ui.view.gallery

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView

/**
 * Vertical picker wheel: a list whose rows snap to its center. The centered row is the selected
 * item; the [OnScrollListener] hears when scrolling starts and when it has settled on a row.
 */
class Gallery @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.listViewStyle,
) : ListView(context, attrs, defStyleAttr) {

    class LayoutParams(width: Int, height: Int) : AbsListView.LayoutParams(width, height) {
        companion object {
            const val MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    private var listener: app.zentalin.common.ui.view.gallery.OnScrollListener? = null
    private var callbackDuringFling = true
    private var centerPosition = 0
    private var pendingSelection = -1
    private var scrolling = false

    init {
        divider = null
        dividerHeight = 0
        isVerticalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        clipToPadding = false
        setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!scrolling) {
                        scrolling = true
                        listener?.onScrollingStarted(this@Gallery)
                    }
                    return
                }
                // Idle: snap the nearest row to the center, then report the settled row.
                val delta = centerChildOffset()
                if (delta != null && Math.abs(delta) > 1) {
                    smoothScrollBy(delta, 150)
                } else {
                    centerPosition = findCenterPosition()
                    scrolling = false
                    listener?.onScrollingFinished(this@Gallery)
                }
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                if (!scrolling) return
                val position = findCenterPosition()
                centerChildOffset()?.let { listener?.onBottomScrollingOffsetChanged(this@Gallery, it) }
                if (position != centerPosition) {
                    centerPosition = position
                    if (callbackDuringFling) listener?.onScrollingFinished(this@Gallery)
                }
            }
        })
    }

    fun setListener(listener: app.zentalin.common.ui.view.gallery.OnScrollListener?) {
        this.listener = listener
    }

    /**
     * Whether the listener hears about each row passing the center during a fling, or only about
     * the row the wheel settles on.
     */
    fun setCallbackDuringFling(shouldCallback: Boolean) {
        callbackDuringFling = shouldCallback
    }

    /**
     * Centers the row at [position], scrolling to it when [animated].
     */
    fun setSelection(position: Int, animated: Boolean) {
        centerPosition = position
        if (animated && childCount > 0) {
            smoothScrollToPositionFromTop(position, 0)
        } else {
            pendingSelection = position
            setSelectionFromTop(position, 0)
        }
    }

    override fun setSelection(position: Int) = setSelection(position, false)

    override fun getSelectedItemPosition(): Int = centerPosition

    override fun getSelectedItem(): Any? =
        adapter?.takeIf { centerPosition in 0 until it.count }?.getItem(centerPosition)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Pad top and bottom by half the free height, so the first and last rows can be centered.
        val row = getChildAt(0) ?: return
        val padding = (height - row.height) / 2
        if (padding >= 0 && padding != paddingTop) {
            setPadding(paddingLeft, padding, paddingRight, padding)
            if (pendingSelection < 0) pendingSelection = centerPosition
        }
        if (pendingSelection >= 0) {
            val position = pendingSelection
            pendingSelection = -1
            setSelectionFromTop(position, 0)
        }
    }

    private fun findCenterPosition(): Int {
        val center = height / 2
        var best = centerPosition
        var bestDistance = Int.MAX_VALUE
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val distance = Math.abs((child.top + child.bottom) / 2 - center)
            if (distance < bestDistance) {
                bestDistance = distance
                best = firstVisiblePosition + i
            }
        }
        return best
    }

    /** Distance from the list's center to the center of the row nearest to it. */
    private fun centerChildOffset(): Int? {
        val index = findCenterPosition() - firstVisiblePosition
        val child = getChildAt(index) ?: return null
        return (child.top + child.bottom) / 2 - height / 2
    }
}
