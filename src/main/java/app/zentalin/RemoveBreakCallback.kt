/*
 * After the user confirms, removes the break at a fixed index from the edited template and
 * refreshes the list without animation.
 */
package app.zentalin

import app.zentalin.db.Break
import app.zentalin.util.TimeInterval

class RemoveBreakCallback(
    private val activity: EditTemplateActivity,
    private val breakIndex: Int,
    private val templateAdapter: EditTemplateActivity.EditTemplateAdapter
) : ConfirmationDialogCallback {
    override fun onCloseView() {
    }

    override fun onConfirmButtonClick() {
        // breakIndex must be in range for breaks(); the break is then removed from breaksDummy by
        // equality, and the cast requires that collection to be mutable.
        val b = activity.edit.breaks()[breakIndex]
        TimeInterval(b.startTime()).hours
        (activity.edit.breaksDummy as MutableCollection<Break?>).remove(b)
        templateAdapter.breakRowChanged()

        activity.updateListWithoutAnimation()

        activity.adapter?.notifyDataSetChanged()

        // Passes false to inputChanged, unlike the other edit callbacks.
        activity.inputChanged(false)
    }
}
