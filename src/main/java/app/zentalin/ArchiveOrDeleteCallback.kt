/*
 * Handles confirmation to archive or delete the template being edited, then closes the editor with
 * a slide-out animation.
 */
package app.zentalin

class ArchiveOrDeleteCallback(private val activity: EditTemplateActivity) :
    ConfirmationDialogCallback {
    override fun onCloseView() {
    }

    override fun onConfirmButtonClick() {
        // An already archived template is deleted outright; any other is only marked archived.
        // Each !! throws if databaseTemplate is null.
        if (activity.databaseTemplate!!.archived()) {
            activity.database.deleteTemplate(activity.databaseTemplate!!)
        } else {
            activity.database.updateTemplateArchived(activity.databaseTemplate!!, true)
        }
        activity.finish()
        activity.overridePendingTransition(
            R.anim.activity_slide_out_enter,
            R.anim.activity_slide_out_exit
        )
    }
}
