/*
 * Sets the given view to GONE when the attached animation ends, so it disappears only afterwards.
 */
package app.zentalin.common.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class FrameHideListener(private val frame: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        frame.visibility = View.GONE
    }
}
