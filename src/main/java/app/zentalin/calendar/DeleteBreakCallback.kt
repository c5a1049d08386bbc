/*
 * Once confirmed, deletes the given break from the card's current event by its UUID; closing the
 * dialog does nothing.
 */
package app.zentalin.calendar

import app.zentalin.ConfirmationDialogCallback
import app.zentalin.db.Break

class DeleteBreakCallback(val fragment: EventCardFragment, val breakObject: Break): ConfirmationDialogCallback {

    override fun onConfirmButtonClick() {
        fragment.getDatabase()!!.deleteBreakForEvent(fragment.event, breakObject.uuid())
    }

    override fun onCloseView() {}
}
