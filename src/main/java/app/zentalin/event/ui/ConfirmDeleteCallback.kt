/*
 * Deletes a break from the fragment's current event once the user confirms in a confirmation
 * dialog.
 */
package app.zentalin.event.ui

import androidx.lifecycle.lifecycleScope

import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.event.domain.models.Break

import kotlinx.coroutines.launch

class ConfirmDeleteCallback(private val fragment: EventCardFragment, private val breakObject: Break) : ConfirmationDialogCallback {
    override fun onConfirmButtonClick() {
        fragment.lifecycleScope.launch {
            fragment.zentalinEventRepository.deleteBreakForEvent(
                fragment.event,
                breakObject.uuid
            )
        }
    }

    /**
     * Closing the dialog without confirming does nothing, so the break is kept.
     */
    override fun onCloseView() {
    }
}
