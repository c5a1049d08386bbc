package app.zentalin.calendar.ui

import app.zentalin.calendar.domain.models.Event

internal class EventEntryHandler(private val fragment: EventCardFragment) {

    // A null event means the entry is gone, so the card closes.
    suspend fun handle(event: Event?) =
            if (event == null) {
                fragment.hideTimeKeyboard()
                fragment.closeView()
            } else {
                fragment.apply {
                    this.event = event
                    // The keyboard may be absent, in which case only the card reloads.
                    timeKeybaord?.updateEvent(event)
                    reloadData()
                }
            }
}
