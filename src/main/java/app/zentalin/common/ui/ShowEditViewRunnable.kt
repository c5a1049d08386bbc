/*
 * Holds an activity, an edit frame, its close button, a source view and an animation distance, so
 * that running this later passes all of them unchanged to showEditViewAnimated on that activity.
 */
package app.zentalin.common.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton

/**
 * Runnable that starts the animated opening of the edit view.
 */
internal class ShowEditViewRunnable(
    private val activity: TabbarActivity,
    private val editFrame: FrameLayout,
    private val editCloseButton: ImageButton,
    private val button: View,
    private val animationDistance: Float
) : Runnable {
    override fun run() {
        activity.showEditViewAnimated(
            editFrame,
            editCloseButton,
            button,
            animationDistance
        )
    }
}
