/*
 * Classifies swipe flings into four overridable hooks, like OnSwipeTouchListener. On every event
 * it also asks the touched view's parent not to intercept, so ancestors do not take over the
 * gesture. Each event goes to a GestureDetector. Its fling listener picks the dominant axis,
 * checks the 100 px distance and 100 px/s velocity thresholds, and returns the hook's result.
 */
package app.zentalin.view

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import app.zentalin.util.Log

abstract class OnSwipeTouchListenerRadioButton : View.OnTouchListener {

	private val gestureDetector = GestureDetector(GestureListener())
	private val SWIPE_THRESHOLD = 100
	private val SWIPE_VELOCITY_THRESHOLD = 100

	override fun onTouch(v: View?, event: MotionEvent): Boolean {
		// tell the parent not to intercept touch events:
		v?.parent?.requestDisallowInterceptTouchEvent(true)
		return gestureDetector.onTouchEvent(event)
	}

	private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

		override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
			var toReturn = false

			// Without a start event no distance can be computed, so the fling reports false.
			if (e1 == null) return toReturn

			try {
				val diffY = e2.y - e1.y
				val diffX = e2.x - e1.x
				// Ties between the two displacements take the vertical branch.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
						// Logs only horizontal swipes that passed both thresholds.
						Log.d("threshold ${Math.abs(diffX)} velocityX ${velocityX} ")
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
