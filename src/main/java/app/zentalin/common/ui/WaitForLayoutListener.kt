/*
 * Checks on each global layout pass whether the view has a nonzero measured size. Once it does,
 * the listener unregisters itself and refreshes the activity's edit list adapter a single time.
 */
package app.zentalin.common.ui

import android.view.View
import android.view.ViewTreeObserver

class WaitForLayoutListener(
    private val view: View,
    private val activity: TabbarActivity
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            activity.getEditViewAdapter()?.notifyDataSetChanged()
        }
    }
}
