/*
 * Handles the two answers of a delete confirmation dialog for one list row: confirming deletes
 * that row's event through the repository chosen for it, and both answers refresh the list.
 */
package app.zentalin.calendar.ui

import androidx.recyclerview.widget.RecyclerView
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import kotlinx.coroutines.runBlocking

class DeleteConfirmationCallback(private val viewHolder: RecyclerView.ViewHolder, private val fragment: DaySelectionFragment) : ConfirmationDialogCallback {

    override fun onConfirmButtonClick() {

        (viewHolder as DaySelectionFragment.DaySelectionAdapter.DaySelectionItemHolder).event?.let { event ->
            // Delete event
            runBlocking {
                // runBlocking holds the calling thread until the deletion completes, so the
                // refresh below runs only after it.
                fragment.repositoryForEvent(event).deleteEvent(event)
            }
        }

        // Runs even when the row has no event, rebinding every row.
        fragment.list.adapter?.notifyDataSetChanged()
    }

    override fun onCloseView() {
        fragment.list.adapter?.notifyDataSetChanged()
    }
}
