/*
 * Closes the edit screen with slide-out animations when the confirmation dialog is confirmed.
 * Closing the dialog does nothing.
 */
package app.zentalin.templates.ui

import app.zentalin.R
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback

class CloseActivityCallback(private val activity: EditTemplateActivity) : ConfirmationDialogCallback {

    override fun onConfirmButtonClick() {
        activity.finish()
        // This call comes after finish() so that these animations replace the default exit
        // transition.
        activity.overridePendingTransition(
            R.anim.activity_slide_out_enter,
            R.anim.activity_slide_out_exit
        )
    }

    override fun onCloseView() {
    }
}
