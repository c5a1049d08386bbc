/*
 * Cleans up the edit overlay after its hide animation ends: it hides its views, clears the
 * activity's running flag, releases the edit list and container contents, then notifies the active
 * multi-edit fragment.
 */
package app.zentalin.common.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.FrameLayout

import app.zentalin.R
import app.zentalin.event.ui.BaseMultiEditFragment

class EditViewHideListener(
    private val editCloseButton: View,
    private val editFrame: View,
    private val activity: TabbarActivity
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // end animation
        editCloseButton.visibility = View.GONE
        editFrame.visibility = View.GONE
        // The flag is cleared only here, after the animation has fully ended.
        activity.setEditAnimationRunning(false)
        // free resources
        activity.getEditRecyclerView()?.adapter = null
        activity.findViewById<FrameLayout>(R.id.tabbar_edit_frame).removeAllViews()
        (activity.calendarFragment?.activeFragment as BaseMultiEditFragment?)?.editViewClosePressed()
    }
}
