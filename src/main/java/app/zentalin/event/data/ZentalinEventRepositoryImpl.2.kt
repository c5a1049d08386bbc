package app.zentalin.event.data

import app.zentalin.common.data.WithTransaction
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.data.db.EventDao
import app.zentalin.event.data.db.EventWithRelations
import app.zentalin.event.data.mappers.toData
import app.zentalin.event.data.mappers.toDomain
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.shared.data.mappers.toData
import app.zentalin.templates.domain.Template

class ZentalinEventRepositoryImpl constructor(
    private val eventDao: EventDao,
    private val withTransaction: WithTransaction,
    private val dataChangeDelegator: DataChangeDelegator,
) : ZentalinEventRepository {
    override suspend fun shiftsBetween(startDate: CalendarDay, endDate: CalendarDay): List<Event> {
        return eventDao
            .findShiftsBetween(
                startDate = startDate.toDateInt(),
                endDate = endDate.toDateInt(),
            )
            .map { it.toDomain() }
            .resort()
    }

    override suspend fun createOrDeleteShiftAt(
        day: CalendarDay,
        template: Template,
        startTime: TimeInterval?,
        endTime: TimeInterval?,
    ) {
        val existingEvents = eventDao.findEventsInRangeFor(
            date = day.toDateInt(),
            type = listOf(EventType.Shift.value),
        )

        // Times passed in override the template's own times.
        val templateStart = startTime?.value ?: template.startTime
        val templateEnd = endTime?.value ?: template.endTime

        // The first shift of this template on the day; all other shifts are collected separately
        var matchingTemplateEvent: EventWithRelations? = null
        val otherEvents = mutableListOf<EventWithRelations>()
        for (existing in existingEvents) {
            // Later shifts of the same template fail the null check and land in otherEvents, so
            // they are removed like any other shift.
            if (existing.templateForEvent?.templateUuid == template.uuid && matchingTemplateEvent == null) {
                matchingTemplateEvent = existing
            } else {
                otherEvents.add(existing)
            }
        }

        // Only an existing shift with different times gets updated
        val existingTemplateEvent = matchingTemplateEvent
            ?.takeIf {
                it.event.startTime != templateStart || it.event.endTime != templateEnd
            }

        val existingEventsToRemove = mutableListOf<EventWithRelations>()

        // With the template's shift alone on the day, the tap toggles it off. With other shifts
        // present, those others are removed and the template shift is kept. For example, shifts A
        // (this template) and B become A, and a second tap then removes A.
        if (matchingTemplateEvent != null && existingEvents.size == 1) {
            existingEventsToRemove.add(matchingTemplateEvent)
        } else if (matchingTemplateEvent != null) {
            existingEventsToRemove.addAll(otherEvents)
        }

        // Without a match, nothing is removed and a new shift is added beside any existing ones. A
        // match with changed times is only updated, and other shifts stay.
        if (existingTemplateEvent == null) {
            if (existingEventsToRemove.isNotEmpty()) {
                deleteEventTables(existingEventsToRemove.map { it.event })
            } else {
                createShiftWithTemplate(day, template, startTime, endTime)
            }
        } else {
            val existingEvent = existingTemplateEvent.event
            val eventId = existingEvent.id
            val templateId = existingEvent.templateId
            val calendarId = existingEvent.calendarId
            val event = existingTemplateEvent.toDomain().apply {
                this.startTime = templateStart
                this.endTime = templateEnd
                // Called after the new times are assigned.
                notifications = calculateNotifications()
            }

            val eventData = event.toData(eventId, templateId, calendarId)
            val notificationData = event.notifications.map { it.toData(0L, eventId, null) }

            // The event update and notification replacement commit together or not at all.
            withTransaction {
                eventDao.updateOrIgnoreLocally(eventData)
                eventDao.replaceNotificationsForEvent(
                    eventId = eventId,
                    notificationsData = notificationData,
                )
            }
            // Only the update path posts a change here.
            dataChangeDelegator.post(
                dataChange = DataChange(
                    uuids = listOf(existingTemplateEvent.event.eventUuid),
                    source = DataChangeSource.User,
                ),
            )
        }
    }
}
