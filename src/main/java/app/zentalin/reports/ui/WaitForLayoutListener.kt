package app.zentalin.reports.ui

import android.view.View
import android.view.ViewTreeObserver
import app.zentalin.common.ui.base.BaseActivity

/**
 * Waits until the list has been laid out before configuring the footer. Layout passes can report a
 * zero size first; the listener waits for a real size and then removes itself, so the footer is
 * set up only once.
 */
internal fun waitForLayoutListener(view: View, activity: BaseActivity) =
    object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                activity.showFooterPositive(false)
                activity.updateFooterPositiveButtonEnabled(true)
            }
        }
    }
