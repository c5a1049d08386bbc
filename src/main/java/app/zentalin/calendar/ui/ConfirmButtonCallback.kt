/*
 * Deletes the fragment's current event when the confirmation dialog's confirm button is pressed;
 * closing the dialog does nothing.
 */
package app.zentalin.calendar.ui

import androidx.lifecycle.lifecycleScope
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.utils.isExternalEvent
import kotlinx.coroutines.launch

class ConfirmButtonCallback(private val eventCardFragment: EventCardFragment) :
    ConfirmationDialogCallback {
    override fun onConfirmButtonClick() {
        eventCardFragment.lifecycleScope.launch {
            // Events for which isExternalEvent holds are deleted through
            // androidCalendarRepository, and all others through calendarRepository.
            if (eventCardFragment.event.isExternalEvent()) {
                eventCardFragment.androidCalendarRepository.deleteEvent(eventCardFragment.event)
            } else {
                eventCardFragment.calendarRepository.deleteEvent(eventCardFragment.event)
            }
        }
    }

    override fun onCloseView() {
        // do nothing
    }
}
