package app.zentalin.event.data

import android.content.Context
import app.zentalin.calendar.data.db.OwnCalendarDao
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.cloud.domain.CloudSyncRepository
import app.zentalin.common.data.WithTransaction
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.RecurrenceUtil
import app.zentalin.event.data.db.EventDao
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.templates.data.db.TemplateDao
import app.zentalin.user.domain.UserRepository
import app.zentalin.user.domain.models.UserId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

internal class ZentalinEventRepositoryImpl(
    private val context: Context,
    private val eventDao: EventDao,
    private val calendarRepository: CalendarRepository,
    private val templateDao: TemplateDao,
    private val userRepository: UserRepository,
    private val recurrenceUtil: RecurrenceUtil,
    private val prefs: Preferences,
    private val withTransaction: WithTransaction,
    private val dataChangeDelegator: DataChangeDelegator,
    private val ownCalendarDao: OwnCalendarDao,
    private val cloudSyncRepository: CloudSyncRepository,
) : ZentalinEventRepository {

    /**
     * Switches to Dispatchers.IO so the database query and mapping stay off the caller's
     * dispatcher.
     */
    override suspend fun eventsBetweenForSelectedCalendars(
        rangeStartDay: CalendarDay,
        rangeEndDay: CalendarDay,
    ): Map<Int, List<Event>> = withContext(Dispatchers.IO) {
        // The result map is keyed by CalendarDay.toDateInt(), and callers look days up with that
        // same key.
        eventDao.findShiftsAndEventsBetweenSelected(
            rangeStartDay.toDateInt(),
            rangeEndDay.toDateInt()
        ).toDomain().addMultiDayAndRecurringEvents(rangeStartDay, rangeEndDay)
    }

    override fun observeEventsForSelectedCalendars(day: CalendarDay): Flow<List<Event>> {
        return observeEventsForSelectedCalendars(day, day).map {
            // A day with no entry in the map becomes an empty list, never null.
            it[day.toDateInt()] ?: emptyList()
        }
    }

    override fun observeEventsForSelectedCalendars(
        startDate: CalendarDay,
        endDate: CalendarDay
    ): Flow<Map<Int, List<Event>>> {
        return eventDao.observeShiftsAndEventsBetweenSelected(
            startDate.toDateInt(),
            endDate.toDateInt()
        ).map {
            it.toDomain().addMultiDayAndRecurringEvents(startDate, endDate)
        }
    }

    override suspend fun findEventsForDayForSelectedCalendars(day: CalendarDay): List<Event> =
        withContext(Dispatchers.IO) {
            // Runs the range query with start equal to end, so only that one day's key is read.
            eventsBetweenForSelectedCalendars(day, day)[day.toDateInt()] ?: emptyList()
        }

    override fun observeEvent(uuid: String, ownerUserId: UserId?, day: CalendarDay?): Flow<Event?> {
        // When no row matches the uuid and owner, the flow emits null.
        return eventDao.observeEvent(uuid, ownerUserId).map {
            it?.toDomain()
        }
    }

    override fun observeEventsForAllCalendars(
        startDate: CalendarDay,
        endDate: CalendarDay
    ): Flow<Map<Int, List<Event>>> {
        return eventDao.observeShiftsAndEventsBetweenAllCalendars(
            startDate.toDateInt(), endDate.toDateInt()
        ).map {
            it.toDomain().addMultiDayAndRecurringEvents(startDate, endDate)
        }
    }

    override fun observeEventsForSelectedCalendars(
        startDate: CalendarDay,
        endDate: CalendarDay,
        types: List<EventType>
    ): Flow<Map<Int, List<Event>>> {
        // Check for both types first; otherwise a list holding Event and Shift would match the
        // Shift-only branch and lose the events.
        return when {
            (types.contains(EventType.Event) && types.contains(EventType.Shift)) -> {
                eventDao.observeShiftsAndEventsBetweenSelected(startDate.toDateInt(), endDate.toDateInt())
            }
            types.contains(EventType.Shift) -> {
                eventDao.observeShiftsBetweenSelected(startDate.toDateInt(), endDate.toDateInt())
            }
            else -> {
                TODO("EventRepositoryImpl observeEvents with event type event is not implemented")
            }
        }.map {
            it.toDomain().addMultiDayAndRecurringEvents(startDate, endDate)
        }
    }

    override fun observeEventsForSelectedCalendars(
        day: CalendarDay,
        types: List<EventType>
    ): Flow<List<Event>> {
        return observeEventsForSelectedCalendars(day, day, types).map {
            it[day.toDateInt()] ?: emptyList()
        }
    }

    override suspend fun observeShiftsBetween(
        startDate: CalendarDay,
        endDate: CalendarDay
    ): Flow<List<Event>> {
        // Unlike the selected-calendar queries, these results skip addMultiDayAndRecurringEvents
        // and come back as a flat list, not keyed by day.
        return eventDao.observeShiftsBetween(startDate.toDateInt(), endDate.toDateInt()).map {
            it.toDomain()
        }
    }

    override fun observeShiftsForDay(day: CalendarDay): Flow<List<Event>> {
        // Both bounds are the same day and are inclusive; only rows with the Shift type value are
        // requested.
        return eventDao.observeShiftsBetween(
            startDayInclusive = day.toDateInt(),
            endDayInclusive = day.toDateInt(),
            eventType = EventType.Shift.value
        ).map {
            it.toDomain()
        }
    }

    private val times = mutableListOf<Long>()

}
