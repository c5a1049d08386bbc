/*
 * Looks up the clicked event in the Zentalin repository by its uuid, calendar owner id and start
 * day.
 */
package app.zentalin.event.ui

import app.zentalin.event.domain.models.Event

private suspend fun DaySelectionFragment.findZentalinEvent(clickedEvent: Event): Event? {
    return zentalinEventRepository.findEventByUuid(clickedEvent.uuid, clickedEvent.calendar.ownerUserId?.value, clickedEvent.startDay)
}
