/*
 * On confirmation, it deletes the loaded template if the template is already archived, and
 * otherwise saves an archived copy. The screen is finished only after that repository call
 * returns.
 */
package app.zentalin.templates.ui

import androidx.lifecycle.lifecycleScope
import app.zentalin.R
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TemplateConfirmationCallback(private val activity: EditTemplateActivity) :
    ConfirmationDialogCallback {

    override fun onConfirmButtonClick() {
        // The coroutine runs in the activity's lifecycleScope, so it is cancelled if the activity
        // is destroyed before the repository call completes.
        activity.lifecycleScope.launch {
            // databaseTemplate must be non-null, or each !! throws NullPointerException. Because
            // of this check, one action archives an active template and deletes an archived one.
            if (activity.databaseTemplate!!.archived) {
                // delete template
                activity.templateRepository.deleteTemplate(activity.databaseTemplate!!)
            } else {
                // set to archived = true
                activity.templateRepository.updateTemplate(activity.databaseTemplate!!.copy(archived = true))
            }

            // change to main thread here before finish()!
            withContext(Dispatchers.Main) {
                activity.finish()
                activity.overridePendingTransition(
                    R.anim.activity_slide_out_enter,
                    R.anim.activity_slide_out_exit
                )
            }
        }
    }

    override fun onCloseView() {
    }
}
