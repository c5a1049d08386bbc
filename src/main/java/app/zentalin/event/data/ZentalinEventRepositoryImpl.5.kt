package app.zentalin.event.data

import android.content.Context
import app.zentalin.calendar.data.db.OwnCalendarDao
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.common.data.WithTransaction
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.domain.SuperId
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.RecurrenceUtil
import app.zentalin.event.data.db.EventDao
import app.zentalin.event.data.mappers.toData
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.shared.data.mappers.toData
import app.zentalin.templates.data.db.TemplateDao
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.reduceForEvent

class ZentalinEventRepositoryImpl(
    private val context: Context,
    private val eventDao: EventDao,
    private val calendarRepository: CalendarRepository,
    private val templateDao: TemplateDao,
    private val withTransaction: WithTransaction,
    private val dataChangeDelegator: DataChangeDelegator,
    private val ownCalendarDao: OwnCalendarDao,
): ZentalinEventRepository {

    override suspend fun updateWithTemplate(
        event: Event,
        template: Template,
    ) {
        event.apply {
            this.template = template.reduceForEvent()
            startTime = template.startTime
            endTime = template.endTime
            allDay = template.allDay
            location = template.location
            this.eventType = EventType.Shift
            notifications = template.notifications
            // Each break gets a fresh base62 id, so the event's breaks don't share ids with the
            // template's breaks.
            breaks = template.breaks.map { it.copy(uuid = SuperId.uuidBase62()) }
            calendar = template.calendar

        }.also { e ->
            withTransaction {
                val localId = eventDao.findIdByUuidRequired(e.uuid, null)
                val templateLocalId = templateDao.findIdByUuidRequired(e.template.uuid, null)
                val localCalendarId = ownCalendarDao.requireCalendarId(e.calendar.calendarId)
                eventDao.updateOrIgnoreLocally(
                    e.toData(
                        localId = localId,
                        localTemplateId = templateLocalId,
                        localCalendarId = localCalendarId
                    )
                )
                eventDao.updateBreaks(
                    template.copyBreaksForEvent().map {
                        it.toData(localEventId = localId)
                    }
                )
                // This runs after updateBreaks in the same transaction, so the cleanup sees the
                // event's new break set.
                eventDao.deleteUnusedBreaks()
                eventDao.replaceNotificationsForEvent(
                    localEventId = localId,
                    notifications = e.calculateNotifications().map {
                        it.toData(0L, localId, null)
                    }
                )
                eventDao.deleteUnusedNotifications()
                calendarRepository.updateSelected(
                    calendarId = template.calendar.calendarId,
                    newValue = true
                )
            }
        }
        // This is posted only after the transaction block returns, so listeners see the committed
        // update.
        dataChangeDelegator.post(DataChange(
            addedEventUuids = listOf(event.uuid),
            source = DataChangeSource.User
        ))
    }

    // Groups events by date; multi-day events appear on every day they span and
    // recurring events are expanded into their instances between startDay and endDay.
    private fun List<Event>.addMultiDayAndRecurringEvents(
        startDay: CalendarDay,
        endDay: CalendarDay,
    ): Map<Int, MutableList<Event>> {
        val result = mutableMapOf<Int, MutableList<Event>>()
        for (event in this) {
            // Shifts are filed only under their own date, so they are never spread across days or
            // expanded by a recurrence rule.
            if (event.eventType == EventType.Shift) {
                val date = event.date
                val list = result.getOrPut(date) { mutableListOf() }
                list.add(event)
                result[date] = list
                continue
            }
            val eventEndDay = event.endDay
            var day = event.startDay
            // The recurring base event itself is never added; only its instances between startDay
            // and endDay are, each filed under every day it spans.
            if (!event.recurrenceRule.isNullOrEmpty()) {
                for (instance in RecurrenceUtil.get(context).eventsBetween(startDay, endDay, event)) {
                    val instanceEndDay = instance.endDay
                    var instanceDay = instance.startDay
                    // The bounds are inclusive, so an event ending the day after it starts is
                    // filed under both days. Days outside the requested range are not dropped.
                    while (instanceDay.toDateInt() <= instanceEndDay.toDateInt()) {
                        val list = result.getOrPut(instanceDay.toDateInt()) { mutableListOf() }
                        list.add(instance)
                        result[instanceDay.toDateInt()] = list
                        instanceDay = instanceDay.calendarDayByAdding(1)
                    }
                }
                continue
            }
            while (day.toDateInt() <= eventEndDay.toDateInt()) {
                val list = result.getOrPut(day.toDateInt()) { mutableListOf() }
                list.add(event)
                result[day.toDateInt()] = list
                day = day.calendarDayByAdding(1)
            }
        }
        // sortedBy is stable, so events with equal start times keep their input order.
        result.replaceAll { _, events -> events.sortedBy { it.startTime }.toMutableList() }
        return result
    }

    override suspend fun deleteEvent(event: Event): Boolean {
        if (event.isRecurrenceInstance) {
            // The instance's own start day picks which occurrence is removed.
            deleteRecurrenceInstance(event, event.startDay)
        } else {
            deleteEvents(listOf(event))
        }
        // Both branches return true.
        return true
    }

}
