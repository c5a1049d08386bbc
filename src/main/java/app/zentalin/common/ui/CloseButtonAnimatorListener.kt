package app.zentalin.common.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Shows the edit close button when the animation starts and clears the
 * running flag of the edit animation when it ends.
 */
class CloseButtonAnimatorListener(
    private val editCloseButton: View,
    private val activity: TabbarActivity
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        editCloseButton.visibility = View.VISIBLE
    }

    /**
     * Clearing the flag lets the next edit animation start; Android also calls this end callback
     * after a cancel.
     */
    override fun onAnimationEnd(animation: Animator) {
        activity.setEditAnimationRunning(false)
    }
}
