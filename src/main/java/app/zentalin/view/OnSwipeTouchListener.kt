/*
 * Turns raw touch events into four directional swipe hooks. onTouch forwards every event to a
 * GestureDetector. The detector's listener classifies each fling, and its result becomes onTouch's
 * return value. Subclasses override the hooks, which return false by default and so leave the
 * event unconsumed.
 */
package app.zentalin.view

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

abstract class OnSwipeTouchListener : View.OnTouchListener {

	private val gestureDetector = GestureDetector(GestureListener())
	private val SWIPE_THRESHOLD = 100
	private val SWIPE_VELOCITY_THRESHOLD = 100

	override fun onTouch(v: View?, event: MotionEvent): Boolean {
		return gestureDetector.onTouchEvent(event)
	}

	private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

		override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
			var toReturn = false

			// A fling with no start event cannot be measured and reports false.
			if (e1 == null) return toReturn


			try {
				val diffY = e2.y - e1.y
				val diffX = e2.x - e1.x
				// The larger displacement picks the axis; equal displacements count as vertical.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					// A fling must go past both 100 px and 100 px/s. For example, diffX -150,
					// diffY 40 and velocityX -300 pass and call onSwipeLeft.
					if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
						if (diffX > 0) {
							toReturn = onSwipeRight()
						} else {
							toReturn = onSwipeLeft()
						}
					}
				} else {
					if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
						if (diffY > 0) {
							toReturn = onSwipeBottom()
						} else {
							toReturn = onSwipeTop()
						}
					}
				}
			} catch (exception: Exception) {
				exception.printStackTrace()
			}

			return toReturn
		}
	}

	open fun onSwipeRight(): Boolean {
		return false
	}

	open fun onSwipeLeft(): Boolean {
		return false
	}

	open fun onSwipeTop(): Boolean {
		return false
	}

	open fun onSwipeBottom(): Boolean {
		return false
	}

}
