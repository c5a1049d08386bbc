/*
 * Copies a domain event into the local calendar with the given room id, then derives its
 * notifications from the event and stores them under the newly inserted row's id.
 */
package app.zentalin.event.data

import app.zentalin.event.data.mappers.toData
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.shared.data.mappers.toData

internal suspend fun ZentalinEventRepositoryImpl.createEventFromForeignEvent(
    newEvent: Event,
    targetCalendarRoomId: Long
) {
    val eventId =
        eventDao.insertOrIgnoreLocally(
            newEvent.toData(
                0L,
                null,
                targetCalendarRoomId
            )
        )
    // The id returned by the insert links each notification to the new event; the two inserts are
    // separate calls, not one transaction.
    val notifications = newEvent.calculateNotifications().map {
        it.toData(0L, eventId, null)
    }
    eventDao.insertNotifications(notifications)
}
