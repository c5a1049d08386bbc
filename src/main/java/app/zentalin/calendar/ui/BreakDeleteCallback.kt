/*
 * Confirmation-dialog callback that deletes one break, identified by its uuid, from the fragment's
 * current event; dismissing the dialog does nothing.
 */
package app.zentalin.calendar.ui

import androidx.lifecycle.lifecycleScope
import app.zentalin.calendar.domain.models.Break
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import kotlinx.coroutines.launch

class BreakDeleteCallback(private val fragment: EventCardFragment, private val breakObject: Break) : ConfirmationDialogCallback {

    override fun onConfirmButtonClick() {
        // Runs in the fragment's lifecycleScope, so the deletion is cancelled if the fragment is
        // destroyed first.
        fragment.lifecycleScope.launch {
            fragment.calendarRepository.deleteBreakForEvent(
                fragment.event,
                breakObject.uuid
            )
        }
    }

    override fun onCloseView() {}
}
