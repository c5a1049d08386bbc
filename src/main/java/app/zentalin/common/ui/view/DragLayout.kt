/*
 * FrameLayout that lets a child be dragged vertically with a ViewDragHelper, between its top
 * (open) and the layout's full height (closed). Every touch is first recorded per pointer by
 * saveLastMotion, so tryCaptureView can pass the pointer's local point to DragLayoutCallback.
 * While the child moves, its top is stored in mDraggingBorder and an open fraction goes to
 * percentOpenChanged. On release the child settles open or closed by speed or position, and
 * computeScroll keeps that animation running. When movement ends at the closed position,
 * viewClosedByDragging fires.
 */
package app.zentalin.common.ui.view

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import app.zentalin.common.utils.Log
import kotlin.math.max
import kotlin.math.min

class DragLayout(context: Context, attrs: AttributeSet, defStyle: Int) :
    FrameLayout(context, attrs, defStyle) {
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        setup()
    }

    var percentOpenChanged: ((Float) -> Unit)? = null
    var viewClosedByDragging: (() -> Unit)? = null
    var dragCallback: DragLayoutCallback? = null

    private lateinit var mDragHelper: ViewDragHelper
    /**
     * Layout height, set in onSizeChanged; it is both the drag range and the top of the fully
     * closed child.
     */
    private var mVerticalRange: Int = 0
    /**
     * Last top of the dragged child: 0 means open, mVerticalRange means closed.
     */
    private var mDraggingBorder: Int = 0
    /**
     * Last ViewDragHelper state seen by onViewDragStateChanged; isMoving reads it.
     */
    private var mDraggingState: Int = 0
    /**
     * Compared against release velocity, which ViewDragHelper reports in pixels per second.
     */
    private val AUTO_OPEN_SPEED_LIMIT: Double = 800.0
    /**
     * Latest local point per pointer id; tryCaptureView looks it up to hand coordinates to
     * dragCallback.
     */
    private val mLastMotionPoints = HashMap<Int, PointF>()

    init {
        setup()
    }

    fun setup() {
        mDragHelper = ViewDragHelper.create(this, 1f, DragHelperCallback())
    }

    val isMoving: Boolean
        get() = mDraggingState == ViewDragHelper.STATE_DRAGGING || mDraggingState == ViewDragHelper.STATE_SETTLING

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        mVerticalRange = h
        super.onSizeChanged(w, h, oldw, oldh)
    }

    private fun onStopDraggingToClosed() {
        viewClosedByDragging?.invoke()
    }

    private fun onStartDragging() {
    }

    /**
     * Accepts raw screen Y strictly inside the layout's on-screen bounds; with top 100 and height
     * 500, rows 101 to 499 count.
     */
    private fun isQueenTarget(event: MotionEvent): Boolean {
        val location = IntArray(2)
        getLocationOnScreen(location)

        val bottom: Int = location[1] + this.measuredHeight
        val top = location[1]
        return event.rawY.toInt() in (top + 1..<bottom)
    }


    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Recorded before the bounds check, so the pointer map stays current for touches outside
        // the layout too.
        saveLastMotion(event)

        if (isEnabled && isQueenTarget(event)) {
            return mDragHelper.shouldInterceptTouchEvent(event)
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        saveLastMotion(event)

        // Once a drag or settle is running, events keep reaching the helper even after the finger
        // leaves the bounds.
        return if (isEnabled && (isQueenTarget(event) || isMoving)) {
            mDragHelper.processTouchEvent(event)
            true
        } else {
            Log.d("touch close");
            super.onTouchEvent(event)
        }
    }

    override fun computeScroll() {
        // Each frame advances the settle by one step and reposts until the helper reports it
        // finished.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    private fun saveLastMotion(event: MotionEvent) {
        // Down events add a pointer, moves update only known pointers, pointer-up removes one, and
        // up or cancel clears all.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                val pointerId = event.getPointerId(event.actionIndex)
                val pt = PointF(event.getX(event.actionIndex), event.getY(event.actionIndex))
                mLastMotionPoints[pointerId] = pt
            }

            MotionEvent.ACTION_POINTER_UP -> {
                val pointerId = event.getPointerId(event.actionIndex)
                mLastMotionPoints.remove(pointerId)
            }

            MotionEvent.ACTION_MOVE -> {
                for (i in event.pointerCount - 1 downTo 0) {
                    val pointerId = event.getPointerId(i)
                    val pt = mLastMotionPoints[pointerId]
                    pt?.set(event.getX(i), event.getY(i))
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mLastMotionPoints.clear()
            }
        }
    }

    inner class DragHelperCallback : ViewDragHelper.Callback() {
        override fun onViewDragStateChanged(state: Int) {
            if (state == mDraggingState) {
                return
            }
            if ((mDraggingState == ViewDragHelper.STATE_DRAGGING || mDraggingState == ViewDragHelper.STATE_SETTLING)
                && state == ViewDragHelper.STATE_IDLE
            ) { // the view stopped from moving.
                // Closing is reported only when the child stops exactly at the full height; a zero
                // range never counts.
                if (mDraggingBorder != 0 && mDraggingBorder == mVerticalRange) {
                    onStopDraggingToClosed()
                }
            }
            if (state == ViewDragHelper.STATE_DRAGGING) {
                onStartDragging()
            }
            mDraggingState = state
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            mDraggingBorder = top
            if (percentOpenChanged != null) {
                // The value is the open fraction: top 0 gives 1, top 300 of 1200 gives 0.75, and
                // values of 0.001 or less are not sent, so a fully closed child reports nothing.
                val percentClosed = 1f - (mDraggingBorder.toFloat() / mVerticalRange)
                if (percentClosed > 0.001f && percentClosed <= 1f) {
                    percentOpenChanged?.invoke(percentClosed)
                }
            }
        }

        override fun getViewVerticalDragRange(child: View): Int {
            return mVerticalRange
        }

        override fun tryCaptureView(view: View, pointerId: Int): Boolean {
            // A pointer with no recorded down point is never captured.
            val lastMotionPoint = mLastMotionPoints[pointerId] ?: return false
            val x = lastMotionPoint.x.toInt()
            val y = lastMotionPoint.y.toInt()

            if (dragCallback != null) {
                return dragCallback!!.shouldCaptureView(view, x, y)
            } else {
                return true
            }
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            // Keeps the child's top between the top padding and the full height.
            val topBound = paddingTop
            val bottomBound = mVerticalRange
            return min(max(top, topBound), bottomBound)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val range = mVerticalRange.toFloat()
            // A release at either end leaves the child where it is.
            if (mDraggingBorder == 0) { // already open
                return
            }
            if (mDraggingBorder.toFloat() == range) { // already closed
                return
            }
            val settleDestY: Int
            // A fast downward fling closes and a fast upward one opens; otherwise the child closes
            // once past a third of the range, so range 900 and top 400 settle at 900.
            if (yvel > AUTO_OPEN_SPEED_LIMIT) {
                settleDestY = mVerticalRange
            } else if (yvel < -AUTO_OPEN_SPEED_LIMIT) {
                settleDestY = 0
            } else if (mDraggingBorder > range / 3f) {
                settleDestY = mVerticalRange
            } else {
                settleDestY = 0
            }
            // When a settle starts, a frame is requested and computeScroll carries the animation
            // on.
            if (mDragHelper.settleCapturedViewAt(0, settleDestY)) {
                ViewCompat.postInvalidateOnAnimation(this@DragLayout)
            }
        }
    }
}
