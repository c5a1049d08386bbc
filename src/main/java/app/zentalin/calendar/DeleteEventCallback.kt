/*
 * When confirmed, deletes the card's event from the database the card selects for it; closing
 * changes nothing.
 */
package app.zentalin.calendar

import app.zentalin.ConfirmationDialogCallback

class DeleteEventCallback(val fragment: EventCardFragment): ConfirmationDialogCallback {
    override fun onConfirmButtonClick() {

        val db = fragment.databaseForEntry()
        db.deleteEvent(fragment.event)
    }

    override fun onCloseView() {}
}
