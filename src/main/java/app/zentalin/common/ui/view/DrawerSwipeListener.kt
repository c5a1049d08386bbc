/*
 * RecyclerView touch listener that takes over horizontal swipes and opens the drawer on a
 * right-to-left fling. onInterceptTouchEvent measures movement from the down point to flag a
 * horizontal gesture, then passes each event to a GestureDetector. Its onFling checks distance,
 * direction and speed before calling openDrawer. After an intercept, onTouchEvent feeds the same
 * detector and clears the flag on up or cancel.
 */
package app.zentalin.common.ui.view

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.common.ui.DrawerContext
import kotlin.math.abs

class DrawerSwipeListener(
    context: Context,
    private val drawerContext: DrawerContext
) : RecyclerView.OnItemTouchListener {
    private val gestureDetector: GestureDetector = GestureDetector(context, GestureListener())
    private var isHorizontalGesture = false
    private var initialX = 0f
    private var initialY = 0f

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                initialX = e.x
                initialY = e.y
                isHorizontalGesture = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (drawerContext.isDrawerSwipable) {
                    val deltaX = abs(e.x - initialX)
                    val deltaY = abs(e.y - initialY)
                    // Horizontal means X travel above 1.5 times Y travel and above 20 px: 40
                    // across and 20 down qualifies, 40 across and 30 down does not.
                    if (deltaX > deltaY * 1.5f && deltaX > 20f) {
                        isHorizontalGesture = true
                        return true
                    }
                }
            }
        }

        // Reached for non-horizontal moves too, so the detector sees the whole stream when it
        // looks for flings.
        val gestureResult = gestureDetector.onTouchEvent(e)

        return if (isHorizontalGesture && drawerContext.isDrawerSwipable) {
            true
        } else gestureResult
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        gestureDetector.onTouchEvent(e)
        if (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL) {
            isHorizontalGesture = false
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            if (!drawerContext.isDrawerSwipable || !drawerContext.isDrawerEnabled) {
                return false
            }

            // A missing start event counts as coordinate 0.
            val diffX = e2.x - (e1?.x ?: 0f)
            val diffY = e2.y - (e1?.y ?: 0f)

            // Needs over 120 px across, 1.5 times the vertical travel and over 200 px/s;
            // left-to-right flings return false.
            if (abs(diffX) > abs(diffY) * 1.5f &&
                abs(diffX) > 120f &&
                abs(velocityX) > 200f
            ) {
                // Right-to-left swipe (opening drawer)
                if (diffX < 0) {
                    drawerContext.openDrawer()
                    return true
                }
            }
            return false
        }
    }
}
