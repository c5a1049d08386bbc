/*
 * A FrameLayout that lets a ViewDragHelper move a child vertically, between the top padding and
 * the layout's height, reporting how far open the child is and when it was dragged fully down.
 * Each touch event first records per-pointer positions in saveLastMotion. The event then reaches
 * the helper only if it lies inside the layout's on-screen vertical bounds, or if a drag or settle
 * is already running. DragHelperCallback keeps the child's top in mDraggingBorder and the helper
 * state in mDraggingState. On release it settles the child fully open or fully closed, and
 * computeScroll drives that animation frame by frame.
 */
package app.zentalin.view

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

import app.zentalin.util.Log

import kotlin.math.max
import kotlin.math.min

/**
 * A layout whose child [View] can be dragged vertically, e.g. down to close it.
 */
class DragLayout: FrameLayout {
    /**
     * Optional veto on which child, touched at which point, may be captured; when null, any child
     * is captured.
     */
    var dragCallback: DragLayoutCallback? = null

    /**
     * The threshold auto slide to open/close event
     */
    private val AUTO_OPEN_SPEED_LIMIT = 800.0

    /**
     * The last record of the dragging view's border
     */
    private var mDraggingBorder = 0

    /**
     * The height range to be dragged
     */
    private var mVerticalRange = 0

    /**
     * The drag state
     */
    private var mDraggingState = 0
    /**
     * Created by setup, which every constructor calls, so it is initialized before any touch or
     * scroll callback.
     */
    private lateinit var mDragHelper: ViewDragHelper

    /**
     * The last known x-coordinate and y-coordinate of every pointer, keyed by pointer id
     */
    private val mLastMotionPoints = HashMap<Int, PointF>()

    var viewClosedByDragging: (() -> Unit)? = null

    var percentOpenChanged: ((Float) -> Unit)? = null


    fun setup(){
        mDragHelper = ViewDragHelper.create(this, 1f, DragHelperCallback())
    }

    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setup()
    }

    private fun onStartDragging() {}

    private fun onStopDraggingToClosed() {
        viewClosedByDragging?.invoke()
    }

    /**
     * Both rawY and getLocationOnScreen are screen coordinates, and the bounds are exclusive. For
     * example, a top of 100 and a height of 500 accept Y values 101 to 599. X is not checked.
     */
    private fun isQueenTarget(ev: MotionEvent): Boolean {
        val eventRawY = ev.rawY.toInt()
        val winOffset = IntArray(2)
        this@DragLayout.getLocationOnScreen(winOffset)
        val topMost = winOffset[1]
        val bottomMost = topMost + this@DragLayout.measuredHeight
        return eventRawY in (topMost + 1)..(bottomMost - 1)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        mVerticalRange = h
        super.onSizeChanged(w, h, oldw, oldh)

    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Positions are recorded even when the event is not intercepted, so that tryCaptureView
        // can find the pointer's down point later.
        saveLastMotion(ev)
        return if (isEnabled && isQueenTarget(ev)) {
            mDragHelper.shouldInterceptTouchEvent(ev)
        }
        else false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        saveLastMotion(ev)
        // isMoving keeps feeding the helper after the finger leaves the bounds mid-drag. Returning
        // true keeps the rest of the gesture coming here.
        if (isEnabled && (isQueenTarget(ev) || isMoving())) {
            mDragHelper.processTouchEvent(ev)
            return true
        }
        else{
            Log.d("touch close")
            return super.onTouchEvent(ev)
        }
    }

    fun isMoving(): Boolean {
        return mDraggingState == ViewDragHelper.STATE_DRAGGING || mDraggingState == ViewDragHelper.STATE_SETTLING
    }


    override fun computeScroll() {
        // continueSettling advances the settle animation one step. Posting an invalidation brings
        // computeScroll back on the next frame until settling ends.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    /**
     * Save the recent points for every pointer(finger) on the container
     *
     * @param ev the MotionEvent
     */
    private fun saveLastMotion(ev: MotionEvent) {
        val action = ev.actionMasked
        when (action) {
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_DOWN -> {
                val actionIndex = ev.actionIndex
                val actionPointerId = ev.getPointerId(actionIndex)
                val lastMotionPoint = PointF(ev.getX(actionIndex), ev.getY(actionIndex))
                mLastMotionPoints[actionPointerId] = lastMotionPoint
            }
            MotionEvent.ACTION_POINTER_UP -> {
                val actionIndex = ev.actionIndex
                val actionPointerId = ev.getPointerId(actionIndex)
                mLastMotionPoints.remove(actionPointerId)
            }
            // Existing PointFs are updated in place, and pointers with no recorded down event are
            // skipped.
            MotionEvent.ACTION_MOVE ->
                for (i in ev.pointerCount - 1 downTo 0) {
                    val pointerId = ev.getPointerId(i)
                    val lastMotionPoint = mLastMotionPoints[pointerId] ?: continue
                    lastMotionPoint.set(ev.getX(i), ev.getY(i))
                }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL ->
                mLastMotionPoints.clear()
        }
    }

    inner class DragHelperCallback : ViewDragHelper.Callback() {
        override fun onViewDragStateChanged(state: Int) {
            if (state == mDraggingState) {
                // no change
                return
            }
            // Compares against the previous state, so it must run before mDraggingState is
            // overwritten below.
            val stopDragging = (mDraggingState == ViewDragHelper.STATE_DRAGGING || mDraggingState == ViewDragHelper.STATE_SETTLING) && state == ViewDragHelper.STATE_IDLE
            if (stopDragging) {
                // Only a rest exactly at the full range counts as closed; a zero range never does.
                if (mDraggingBorder != 0 && mDraggingBorder == mVerticalRange) {
                    // the view came to rest fully dragged down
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
            percentOpenChanged?.let {
                val valueRange = mVerticalRange.toFloat()
                // For example, a range of 1000 and a top of 250 give 0.75. A fully closed child
                // gives 0 and is not reported. A zero range gives a non-finite value that fails
                // the check, so nothing is reported.
                val pecent = 1 - mDraggingBorder / valueRange
                if(pecent > 0.001f && pecent <= 1f) {
                    it.invoke(pecent)
                }
            }
        }

        override fun getViewVerticalDragRange(child: View): Int {
            return mVerticalRange
        }

        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            // Refuses the capture when no position was recorded for this pointer. The point is in
            // this layout's coordinates, truncated to Int.
            val recentLastMotionPoint = mLastMotionPoints[pointerId] ?: return false
            val x = recentLastMotionPoint.x.toInt()
            val y = recentLastMotionPoint.y.toInt()

            return dragCallback?.shouldCaptureView(child, x, y) ?: true
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            // Keeps the top between paddingTop and the range; if paddingTop exceeds the range, the
            // range wins.
            return min(max(top, paddingTop), mVerticalRange)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val value = mVerticalRange
            // A child already resting at either end needs no settle.
            if (mDraggingBorder == 0 || mDraggingBorder.toFloat() == value.toFloat()) {
                // nothing to do
                return
            }
            val top: Int
            if (yvel > AUTO_OPEN_SPEED_LIMIT) {
                // fast downward fling, so settle at the bottom (closed)
                top = mVerticalRange
            } else if (yvel < -AUTO_OPEN_SPEED_LIMIT) {
                // fast upward fling, so settle at the top (open)
                top = 0
            } else {
                // For example, with a range of 900 the threshold is 300: a slow release at 400
                // closes to 900, while one at 250 opens to 0.
                val threshold = value.toFloat() / 3
                if (mDraggingBorder > threshold) {
                    top = mVerticalRange
                } else {
                    top = 0
                }
            }
            // True means the child still has to move, so an invalidation starts the computeScroll
            // loop. Left stays 0.
            if (mDragHelper.settleCapturedViewAt(0, top)) {
                ViewCompat.postInvalidateOnAnimation(this@DragLayout)
            }

        }
    }
}
