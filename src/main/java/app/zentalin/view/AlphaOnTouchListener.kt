/*
 * Dims a touched view to half opacity on press and restores full opacity on release or cancel.
 */
package app.zentalin.view

import android.view.MotionEvent
import android.view.View

/**
 * Listener used for onTouch callbacks that updates clicked button alpha
 */
class AlphaOnTouchListener : View.OnTouchListener {

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                view?.alpha = 0.5f
            }

            MotionEvent.ACTION_UP -> {
                view?.alpha = 1.0f
            }

            MotionEvent.ACTION_CANCEL -> {
                view?.alpha = 1.0f
            }
        }

        // Returning false leaves the event unconsumed, so the view's normal click handling still
        // runs.
        return false
    }
}
