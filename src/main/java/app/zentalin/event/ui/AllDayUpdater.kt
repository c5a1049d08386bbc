/*
 * Sets the all-day flag of the fragment's current event to the value given at construction,
 * sending the update to whichever repository owns the event.
 */
package app.zentalin.event.ui

import app.zentalin.common.utils.isExternalEvent

class AllDayUpdater constructor(private val fragment: EventCardFragment, private val isChecked: Boolean) {
    suspend fun run(){
        // Both updates suspend, so run must be called from a coroutine.
        if (fragment.event.isExternalEvent()) {
            // Android Calendar event
            fragment.androidEventRepository.updateAllDay(
                event = fragment.event,
                allDay = isChecked,
            )
        } else {
            // Zentalin Event
            fragment.zentalinEventRepository.updateAllDay(
                event = fragment.event,
                allDay = isChecked
            )
        }
    }
}
