/*
 * Removes one break from the edited template after the user confirms. The list updates at once
 * without animation and is rebuilt about 400 ms later. Dismissing the dialog leaves the breaks
 * unchanged.
 */
package app.zentalin.templates.ui

import android.os.Handler
import android.os.Looper
import app.zentalin.common.data.dummy.BreakDummy
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.utils.TimeInterval

class RemoveBreakCallback(
    private val activity: EditTemplateActivity,
    private val breakIndex: Int,
    private val adapter: EditTemplateActivity.EditTemplateAdapter
) :
    ConfirmationDialogCallback {

    /**
     * breakIndex must be a valid index into activity.edit.breaks that points at a BreakDummy, or
     * the lookup or the cast throws.
     */
    override fun onConfirmButtonClick() {
        // remove break
        val item = activity.edit.breaks[breakIndex] as BreakDummy
        TimeInterval(item.startTime).hours
        // Removal is by element, not by index, so the first entry equal to item is dropped.
        activity.edit.breaks.remove(item)
        adapter.breakRowChanged()
        activity.updateListWithoutAnimation()
        activity.adapter?.notifyDataSetChanged()
        // Unlike the other callbacks, this one passes false to inputChanged.
        activity.inputChanged(false)

        // The handler is bound to the main looper, so the delayed rebuild and resubmit run on the
        // UI thread 400 milliseconds later.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed( {
            activity.rebuildList()
            activity.adapter?.submitList(activity.list)
            activity.adapter?.notifyDataSetChanged()
        }, 400)

    }

    override fun onCloseView() {
    }
}
