/*
 * Moves an event to another own calendar by inserting a copy with a fresh uuid and deleting the
 * original in one transaction. It then points the default calendar preferences at the target and
 * posts a user data change for the copy. External events are returned as they are.
 */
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

internal suspend fun ZentalinEventRepositoryImpl.moveEventBody(
    event: Event,
    targetCalendar: Calendar,
): Event {
    // External events get no write, no preference change and no posted change; the caller gets
    // back the same instance.
    if (event.isExternalEvent) {
        Log.w("Cannot move external event in ZentalinEventRepository")
        return event
    }

    // The target's row id is resolved before any write, so the copy is inserted under that
    // calendar.
    val targetCalendarId: Long =
        ownCalendarDao.requireCalendarId(targetCalendar.calendarId).toLong()

    // A new uuid, a null remoteId and syncedAt 0.0 make the copy a separate record that has not
    // been synced; updatedAt is the current time.
    val newEvent = event.copy(
        uuid = SuperId.uuidBase62(),
        remoteId = null,
        isDeleted = false,
        updatedAt = TimeInterval(Date()).value,
        syncedAt = 0.0,
    )

    // Insert and delete share one transaction, so a failure cannot leave the event in both
    // calendars or in neither.
    withTransaction {
        // Insert copy of event as new event in selected calendar
        val eventId = eventDao.insertOrIgnoreLocally(
            newEvent.toData(
                0L,
                customCalendarRecurringId = null,
                calendarId = targetCalendarId,
            ),
        )
        // Notifications are recalculated from the copy and linked to the row id that the insert
        // returned.
        eventDao.insertNotifications(
            newEvent.calculateNotifications().map { notification ->
                notification.toData(0L, eventId = eventId, null)
            },
        )

        // Delete the old event
        deleteEvent(event)
    }

    // reset default calendar for creation of new events
    prefs.setDefaultZentalinEventCalendar(calendarId = targetCalendar.calendarId)
    // Clearing the Android default leaves the target calendar as the only default set here.
    prefs.setDefaultAndroidEventCalendar(androidEventCalendarId = null)

    // Only the copy's uuid is posted, and only after the transaction has finished.
    dataChangeDelegator.post(
        DataChange(
            eventUuids = listOf(newEvent.uuid),
            source = DataChangeSource.User,
        ),
    )

    // Callers receive the copy, whose uuid differs from the one passed in.
    return newEvent
}
