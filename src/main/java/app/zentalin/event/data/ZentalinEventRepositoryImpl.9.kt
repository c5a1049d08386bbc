package app.zentalin.event.data

import app.zentalin.calendar.data.db.OwnCalendarDao
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.data.WithTransaction
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.domain.SuperId
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.RecurrenceUtil
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.data.db.EventDao
import app.zentalin.event.data.mappers.toDomain
import app.zentalin.event.data.mappers.toData
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.event.domain.models.EventSource
import app.zentalin.shared.data.mappers.toData
import app.zentalin.shared.domain.models.Location
import app.zentalin.shared.domain.models.Notification
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ZentalinEventRepositoryImpl(
    private val eventDao: EventDao,
    private val recurrenceUtil: RecurrenceUtil,
    private val prefs: Preferences,
    private val withTransaction: WithTransaction,
    private val dataChangeDelegator: DataChangeDelegator,
    private val ownCalendarDao: OwnCalendarDao,
) : ZentalinEventRepository {

    override suspend fun updateTitle(entry: Event, title: String) = withContext(Dispatchers.IO) {
        val event = eventDao.findEventForUuidRequired(entry.uuid, null)
        event.title = title
        eventDao.updateOrIgnoreLocally(event)

        dataChangeDelegator.post(DataChange(uuids = listOf(event.eventUuid), source = DataChangeSource.User))
    }

    override suspend fun updateAllDay(event: Event, value: Boolean) = withContext(Dispatchers.IO) {
        val withNotifications = eventDao.findEventWithNotificationsForUuidRequired(event.uuid, null)
        val domainEvent = withNotifications.toDomain()
        domainEvent.allDay = value
        // Toggling all-day feeds into notification timing, so notifications are recalculated from
        // the updated event.
        domainEvent.notifications = domainEvent.calculateNotifications()

        val eventData = domainEvent.toData(
            eventId = withNotifications.event.id,
            templateId = withNotifications.event.templateId,
            calendarId = withNotifications.event.calendarId,
        )
        val notificationData = domainEvent.notifications.map {
            it.toData(0L, withNotifications.event.id, null)
        }

        // The old row with its notifications goes into the same transaction as the new data, so
        // the event and its notifications change together.
        withTransaction {
            updateAllDayTransaction(
                eventData = eventData,
                oldEventWithNotifications = withNotifications,
                notifications = notificationData
            )
        }

        // Observers are told only after the transaction has finished.
        dataChangeDelegator.post(DataChange(uuids = listOf(domainEvent.uuid), source = DataChangeSource.User))
    }

    override suspend fun updateLocation(event: Event, location: Location?) =
        withContext(Dispatchers.IO) {
            val eventData = eventDao.findEventForUuidRequired(event.uuid, null)
            eventData.location = location?.toData()

            eventDao.updateOrIgnoreLocally(eventData)

            dataChangeDelegator.post(DataChange(uuids = listOf(eventData.eventUuid), source = DataChangeSource.User))
        }

    override suspend fun createEventFromForeignEvent(
        event: Event,
        targetCalendar: Calendar
    ) = withContext(Dispatchers.IO) {
        // The own calendar id is resolved before the copy is built or anything is written.
        val ownCalendarId = ownCalendarDao.requireCalendarId(targetCalendar.calendarId)

        val eventUuid = SuperId.uuidBase62()
        // The copy gets a fresh base62 uuid so it never collides with the source event. Sync
        // timestamps restart (synced from now, last synced at zero), and the source becomes
        // Zentalin. The template link is dropped, and special recurrence rules are stripped
        // relative to startDay.
        val eventData = event.copy(
            uuid = eventUuid,
            deleted = false,
            syncedFrom = TimeInterval(Date()),
            lastSynced = TimeInterval(0.0),
            source = EventSource.Zentalin,
            templateId = null,
            recurrenceRule = recurrenceUtil.removeSpecialRules(
                event.recurrenceRule,
                event.startDay
            ),
        )

        withTransaction {
            createForeignEventTransaction(
                eventData = eventData,
                ownCalendarId = ownCalendarId,
                eventRepository = this@ZentalinEventRepositoryImpl,
            )
        }

        // Once the copy exists, its target becomes the default Zentalin calendar and the Android
        // default is cleared.
        prefs.setDefaultZentalinEventCalendar(targetCalendar.calendarId)
        prefs.setDefaultAndroidEventCalendar(null)

        dataChangeDelegator.post(DataChange(uuids = listOf(eventData.uuid), source = DataChangeSource.User))
        // Callers get the new copy, not the foreign event passed in.
        return@withContext eventData
    }

    override suspend fun updateNotifications(
        entry: Event,
        notifications: List<Notification>
    ) = withContext(Dispatchers.IO) {
        val eventId = eventDao.findIdByUuidRequired(entry.uuid, null)
        // Notifications are recalculated against the entry's start, end and all-day values before
        // storage.
        val notificationData = notifications.calculateNotifications(
            startDay = entry.startDay,
            startTime = entry.startTime,
            endDay = entry.endDay,
            endTime = entry.endTime,
            allDay = entry.allDay,
        ).map {
            it.toData(0L, eventId, null)
        }

        // This replaces the event's whole notification set; an empty list leaves it with none.
        eventDao.replaceNotificationsForEvent(
            eventId = eventId,
            notifications = notificationData
        )

        dataChangeDelegator.post(DataChange(uuids = listOf(entry.uuid), source = DataChangeSource.User))
    }

    /**
     * Finds events between range, including multi day and recurring events
     */
    override suspend fun findEventsInRange(
        rangeStartDay: CalendarDay,
        rangeEndDay: CalendarDay
    ): Map<Int, List<Event>> = withContext(Dispatchers.IO) {
        val events = eventDao.findShiftsAndEventsBetween(
            startDay = rangeStartDay.toDateInt(),
            endDay = rangeEndDay.toDateInt()
        )
        // The query result is widened with multi-day and recurring events that touch the range.
        return@withContext events.toDomain().addMultiDayAndRecurringEvents(
            startDay = rangeStartDay,
            endDay = rangeEndDay
        )
    }
}
