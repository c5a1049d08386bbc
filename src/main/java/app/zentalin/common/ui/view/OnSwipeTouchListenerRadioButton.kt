/*
 * Touch listener that sorts flings into four direction callbacks. onTouch stops the parent from
 * intercepting touch events and hands every event to a GestureDetector. Its listener compares
 * horizontal and vertical travel and calls the onSwipe method for the dominant axis. The call
 * happens only if both distance and velocity on that axis exceed 100. Subclasses override the
 * onSwipe methods, which by default do nothing and return false.
 */
package app.zentalin.common.ui.view

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import app.zentalin.common.utils.Log

import kotlin.math.abs

abstract class OnSwipeTouchListenerRadioButton: View.OnTouchListener {
    /**
     * Distances are in pixels and GestureDetector velocities in pixels per second; both tests use
     * a strict greater-than.
     */
    private val SWIPE_THRESHOLD = 100
    private val SWIPE_VELOCITY_THRESHOLD = 100
    private val gestureDetector: GestureDetector = GestureDetector(GestureListener())

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        // Asked on every event, so a scrolling parent cannot take the gesture over mid-swipe.
        v?.parent?.requestDisallowInterceptTouchEvent(true)
        return gestureDetector.onTouchEvent(event)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // Without the starting event there is no travel to measure, so no swipe is reported.
            if(e1==null) {
                return false
            }
            try {
                val diffY =
                    e2.getY() - e1.getY()
                val diffX =
                    e2.getX() - e1.getX()
                // The larger travel picks the axis. Example: diffX -150, diffY 40, velocityX -800
                // passes both checks and calls onSwipeLeft. The onSwipe result becomes onFling's
                // return value.
                return if (abs(diffX) > abs(diffY)) {
                    if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        Log.d(
                            "threshold " + abs(diffX).toString() + " velocityX " + velocityX + " "
                        )
                        if (diffX > 0) {
                            onSwipeRight()
                        } else {
                            onSwipeLeft()
                        }
                    } else {
                        false
                    }
                } else {
                    if (abs(diffY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeBottom()
                        } else {
                            onSwipeTop()
                        }
                    } else {
                        false
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return false
        }
    }
    /**
     * Returning false reports the swipe as not consumed; overrides return true to consume it.
     */
    open fun onSwipeRight(): Boolean {
        return false
    }

    open fun onSwipeLeft() : Boolean{
        return false
    }

    open fun onSwipeTop(): Boolean {
        return false
    }

    open fun onSwipeBottom(): Boolean {
        return false
    }
}
