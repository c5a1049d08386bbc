package app.zentalin.event.data

import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.RecurrenceUtil
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.data.db.EventDao
import app.zentalin.event.data.mappers.toDomain
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.shared.data.mappers.toDomain as toNotificationDomain
import app.zentalin.shared.domain.models.Notification
import app.zentalin.templates.domain.Template
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Date
import kotlin.math.min

class ZentalinEventRepositoryImpl(
    private val eventDao: EventDao,
    private val recurrenceUtil: RecurrenceUtil,
    private val dataChangeDelegator: DataChangeDelegator
) : ZentalinEventRepository {

    override suspend fun shiftsBetweenSelected(startDate: CalendarDay, endDate: CalendarDay) =
        eventDao.findShiftsBetweenSelected(
            startDate.toDateInt(),
            endDate.toDateInt()
        ).map { it.toDomain() }.resort()

    suspend fun findShiftsForDay(day: CalendarDay): List<Event> =
        withContext(Dispatchers.IO) {
            // Only events of the shift type are loaded for this day.
            eventDao.findEventsInRangeFor(day.toDateInt(), listOf(EventType.Shift.value))
                .map { it.toDomain() }
                .resort()
        }

    override suspend fun findEventsAtOrAfter(startDay: CalendarDay): List<Event> =
        eventDao.findEventsAtOrAfter(startDay.toDateInt()).map { it.toDomain() }

    override suspend fun findNextEventNotifications(limit: Int): List<Pair<Event, Notification>> =
        withContext(Dispatchers.IO) {
            // One captured instant is used for the query and both future-date checks, so both
            // sources compare against the same moment.
            val now = Date()
            val nowDay = CalendarDay.fromDate(now)

            val list: MutableList<Pair<Event, Notification>> =
                eventDao.findAllNotificationsWithEvent(now, limit)
                    .mapNotNull { (measureNotification, eventTemplate) ->
                        if (measureNotification.date != null && eventTemplate != null) {
                            // Rows whose event fails to map are dropped. The single notification
                            // is wrapped in a list to reuse calculateNotifications, and first()
                            // takes its one result.
                            eventTemplate.toDomain()?.let { event: Event ->
                                val notification = listOf(measureNotification.toNotificationDomain())
                                    .calculateNotifications(
                                        event.startDay,
                                        event.startTime,
                                        event.endDay,
                                        event.endTime,
                                        event.allDay
                                    ).first()
                                val date = notification.date
                                // Only notifications still ahead of now are kept, which also keeps
                                // every sort key below non-null.
                                if (date != null && date > now) {
                                    event to notification
                                } else null
                            }
                        } else null
                    }.toMutableList()

            // Recurring events are expanded from 30 days back up to 12 months ahead.
            val startQueryDay = nowDay.calendarDayByAdding(-30)
            val endQueryDay = nowDay.calendarDayByAddingMonth(12)
            eventDao.findRecurringNotificationsWithEvent(
                startQueryDay.toDateInt(),
                endQueryDay.toDateInt()
            ).forEach {
                // Events without notifications are not expanded, since they would contribute
                // nothing.
                if (!it.notifications.isEmpty()) {
                    recurrenceUtil.eventsBetween(
                        startQueryDay,
                        endQueryDay,
                        it.toDomain()
                    ).forEach { event: Event ->
                        event.calculateNotifications().forEach { notification: Notification ->
                            val date = notification.date
                            // Expanded occurrences inside the window may lie in the past, so each
                            // computed date is checked again.
                            if (date != null && date > now) {
                                list += (event to notification)
                            }
                        }
                    }
                }
            }

            // One-off and recurring entries are merged before sorting, so the limit can only be
            // applied here; min keeps subList in bounds when fewer entries than limit exist.
            list.sortedBy { it.second.date }
                .subList(0, min(limit, list.size))
        }

    override suspend fun createShiftWithTemplate(
        day: CalendarDay,
        template: Template,
        startTime: TimeInterval,
        endTime: TimeInterval
    ) = internalCreateShiftWithTemplate(day, template, startTime, endTime).also {
        // The change is posted with the new event id only after creation returns it.
        dataChangeDelegator.post(DataChange(eventIds = listOf(it), source = DataChangeSource.User))
    }

}
