/*
 * Deletes the fragment's current event once the user confirms the dialog: external events through
 * the Android repository, all others through the Zentalin one.
 */
package app.zentalin.event.ui

import androidx.lifecycle.lifecycleScope
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.utils.isExternalEvent
import kotlinx.coroutines.launch

class EventCardConfirmationCallback(private val eventCardFragment: EventCardFragment) : ConfirmationDialogCallback {

    override fun onCloseView() {
    }

    override fun onConfirmButtonClick() {
        // The delete runs in the fragment's lifecycle scope, so it is cancelled if the fragment is
        // destroyed first.
        eventCardFragment.lifecycleScope.launch {
            if (eventCardFragment.event.isExternalEvent()) {
                eventCardFragment.androidEventRepository.deleteEvent(eventCardFragment.event)
            } else {
                eventCardFragment.zentalinEventRepository.deleteEvent(eventCardFragment.event)
            }
        }
    }
}
