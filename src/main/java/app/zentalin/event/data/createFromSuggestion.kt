/*
 * Stores a suggested event in the target calendar and saves the notifications computed from it
 * under the new row's id. The calendar is then marked selected, which runs only after both
 * inserts.
 */
package app.zentalin.event.data

import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.event.data.mappers.toData
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.shared.data.mappers.toData

internal suspend fun ZentalinEventRepositoryImpl.createFromSuggestion(
    newEvent: Event,
    targetCalendarRoomId: Long,
    targetCalendar: Calendar
) {
    val eventId =
        eventDao.insertOrIgnoreLocally(
            newEvent.toData(
                0L,
                null,
                targetCalendarRoomId
            )
        )
    val notifications = newEvent.calculateNotifications().map {
        it.toData(0L, eventId, null)
    }
    eventDao.insertNotifications(notifications)
    // The calendar is addressed here by its calendarId, while the insert used the separate
    // targetCalendarRoomId.
    calendarRepository.updateSelected(targetCalendar.calendarId, true)
}
