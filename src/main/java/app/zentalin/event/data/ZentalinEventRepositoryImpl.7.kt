package app.zentalin.event.data

import app.zentalin.calendar.data.db.OwnCalendarDao
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.data.WithTransaction
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toTemplateForEvent
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.domain.SuperId
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.data.db.EventDao
import app.zentalin.event.data.db.EventTable
import app.zentalin.event.data.mappers.toDomain
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventSource
import app.zentalin.event.domain.models.EventType
import app.zentalin.rotations.domain.models.Rotation
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// This file holds part of the class ZentalinEventRepositoryImpl, covering the creation of
// events from scratch or from a suggestion, and the application of a template rotation.
// Member used here, declared in another part:
//   suspend fun getlastUsedEventCalendarId(): CalendarId?
class ZentalinEventRepositoryImpl(
    private val eventDao: EventDao,
    private val calendarRepository: CalendarRepository,
    private val prefs: Preferences,
    private val withTransaction: WithTransaction,
    private val dataChangeDelegator: DataChangeDelegator,
    private val ownCalendarDao: OwnCalendarDao,
) : ZentalinEventRepository {

    override suspend fun createEvent(
        title: String,
        startTime: TimeInterval,
        endTime: TimeInterval,
        startDay: CalendarDay,
        endDay: CalendarDay,
    ): Event {
        // With no last-used calendar, new events go to the default event calendar.
        val lastUsedCalendarId = getlastUsedEventCalendarId()
            ?: Calendar.defaultEventCalendarId
        val calendarTableId = ownCalendarDao.requireCalendarId(lastUsedCalendarId)
        val new = EventTable(
            calendarId = calendarTableId,
            startDate = startDay.toDateInt(),
            endDate = endDay.toDateInt(),
            startTime = startTime.value,
            endTime = endTime.value,
            title = title,
            eventType = EventType.Event,
        )
        // The insert and marking the calendar selected share one transaction, so either both
        // persist or neither does.
        withTransaction {
            eventDao.insertOrIgnoreLocally(new)
            calendarRepository.updateSelected(lastUsedCalendarId, true)
        }
        // Posted only after the transaction has committed, so listeners that reload by this uuid
        // find the stored row. If the transaction throws, nothing is posted.
        dataChangeDelegator.post(
            DataChange(
                uuids = listOf(new.eventUuid),
                source = DataChangeSource.User,
            )
        )
        // Re-reads the stored row rather than mapping `new` directly, so the returned Event
        // carries the joined data the query loads.
        return eventDao.findFullEventForUuidRequired(new.eventUuid, null).toDomain()
    }

    override suspend fun createFromSuggestion(
        suggestion: Event,
        targetCalendar: Calendar,
    ): Event = withContext(Dispatchers.IO) {
        val calendarId = ownCalendarDao.requireCalendarId(targetCalendar.calendarId)
        // A fresh uuid keeps the copy distinct from the suggestion it was made from.
        val uuid = SuperId.uuidBase62()
        val event = Event(
            suggestion.date,
            suggestion.endDate,
            suggestion.note,
            EventType.Event,
            false,
            suggestion.recurrenceRule,
            emptyList(),
            suggestion.location,
            "",
            targetCalendar.color,
            suggestion.title,
            suggestion.startTime,
            suggestion.endTime,
            suggestion.allDay,
            // every copied notification gets a fresh id
            suggestion.notifications.map { it.copy(SuperId.uuidBase62()) },
            uuid,
            null,
            false,
            TimeInterval(Date()).value,
            0.0,
            false,
            EventSource.Zentalin,
            false,
            null,
            null,
            TemplateDummy().toTemplateForEvent(),
            targetCalendar,
            null,
            null,
        )
        // The helper receives the resolved calendar table id, so its writes land in the target
        // calendar.
        withTransaction {
            createFromSuggestionTransaction(
                event = event,
                calendarTableId = calendarId,
                repository = this@ZentalinEventRepositoryImpl,
                targetCalendar = targetCalendar
            )
        }
        // These run only after the transaction succeeds. The target Zentalin calendar becomes
        // the default, and the Android default is cleared.
        prefs.setDefaultZentalinEventCalendar(targetCalendar.calendarId)
        prefs.setDefaultAndroidEventCalendar(null)
        dataChangeDelegator.post(
            dataChange = DataChange(
                uuids = listOf(event.uuid),
                source = DataChangeSource.User,
            )
        )
        // As the last expression of the withContext block, this is the function's result.
        eventDao.findFullEventForUuidRequired(event.uuid, null).toDomain()
    }

    override suspend fun applyTemplateRotation(
        startDay: CalendarDay,
        endDay: CalendarDay,
        selectedRotation: Rotation,
        deleteExisting: Boolean,
    ) {
        // The transaction helper fills this list. It is posted after commit, and it is still
        // posted when no day was updated.
        val updatedDays = mutableListOf<String>()
        withTransaction {
            applyTemplateRotationTransaction(
                deleteExisting = deleteExisting,
                repository = this@ZentalinEventRepositoryImpl,
                startDay = startDay,
                endDay = endDay,
                updatedDays = updatedDays,
                selectedRotation = selectedRotation,
            )
        }
        dataChangeDelegator.post(
            dataChange = DataChange(
                uuids = updatedDays,
                source = DataChangeSource.User,
            )
        )
    }
}
