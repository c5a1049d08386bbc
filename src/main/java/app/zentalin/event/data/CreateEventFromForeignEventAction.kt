/*
 * Copies an event into a chosen calendar as a new local row, then stores the notifications
 * computed from that event.
 */
package app.zentalin.event.data

import app.zentalin.event.data.mappers.toData
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.shared.data.mappers.toData

internal class CreateEventFromForeignEventAction(
    private val newEvent: Event,
    private val targetCalendarRoomId: Long,
    private val repository: ZentalinEventRepositoryImpl,
) {

    suspend operator fun invoke() {
        // The row id returned here is used as the event id of every notification built below.
        val eventId = repository.eventDao.insertOrIgnoreLocally(
            newEvent.toData(id = 0L, templateId = null, calendarId = targetCalendarRoomId),
        )
        val notifications = newEvent.calculateNotifications().map {
            // Each notification gets 0 as its own id and the new event's row id.
            it.toData(0L, eventId, null)
        }
        repository.eventDao.insertNotifications(notifications)
    }
}
