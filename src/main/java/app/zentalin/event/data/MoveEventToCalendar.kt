package app.zentalin.event.data

import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.domain.SuperId
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.isExternalEvent
import app.zentalin.event.data.mappers.toData
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.shared.data.mappers.toData
import java.util.Date

/**
 * Moves an event from its current calendar to a target calendar.
 *
 * This operation:
 * - Inserts a copy of the event with a new UUID into the target calendar, together with its notifications
 * - Deletes the original event
 * - Updates the default calendar preferences to point to the target calendar
 * - Notifies the change delegator for UI updates
 *
 * **Note:** External calendar events are not supported and will be returned unchanged.
 *
 * @param event The event to move
 * @param targetCalendar The calendar to move the event to
 * @return The moved event
 */
internal suspend fun ZentalinEventRepositoryImpl.moveEventToCalendar(
    event: Event,
    targetCalendar: Calendar
): Event {
    // External events are returned as given, with no database write, no change to the default
    // calendars and no change posted.
    if (event.isExternalEvent) {
        Log.w("Cannot move external event in ZentalinEventRepository")
        return event
    }

    // Get target calendar's local ID
    val targetCalendarId = ownCalendarDao.requireCalendarId(targetCalendar.calendarId)

    // Create new event with new UUID and no sync state, so the next push creates it in the cloud
    val newEvent = event.copy(
        uuid = SuperId.uuidBase62(), // Generate a new UUID for the moved event
        cloudId = null,
        cloudInSync = false,
        cloudLastModified = 0.0,
        localLastModified = TimeInterval(Date()).value
    )

    // The insert of the copy, its notifications and the delete of the original run in one
    // transaction, so a failure part-way does not leave both events or neither.
    withTransaction {
        // Add to database with the new ID
        val eventId = eventDao.insertOrIgnoreLocally(newEvent.toData(id = 0, templateId = null, calendarId = targetCalendarId))
        // Insert notifications
        eventDao.insertNotifications(newEvent.calculateNotifications().map { it.toData(id = 0, eventId = eventId, templateId = null) })
        // This deletes by the original event, whose UUID differs from the copy, so the newly
        // inserted row is not touched.
        deleteEvent(event)
    }

    // Update defaults to the target calendar
    prefs.defaultZentalinEventCalendar = targetCalendar.calendarId.value
    // Clearing the Android default leaves the target calendar as the only default set.
    prefs.defaultAndroidEventCalendar = null

    // Notify change delegator
    dataChangeDelegator.post(DataChange(listOf(newEvent.uuid), source = DataChangeSource.User))

    // Callers must switch to the returned event, because its UUID differs from the one passed in.
    return newEvent
}
