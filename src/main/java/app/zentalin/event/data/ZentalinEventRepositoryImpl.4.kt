package app.zentalin.event.data

import app.zentalin.calendar.data.db.OwnCalendarDao
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.common.data.WithTransaction
import app.zentalin.common.domain.SuperId
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.data.db.EventDao
import app.zentalin.event.data.mappers.toData
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventSource
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.shared.data.mappers.toData
import app.zentalin.templates.data.db.TemplateDao
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.reduceForEvent
import java.util.Date

class ZentalinEventRepositoryImpl internal constructor(
    private val eventDao: EventDao,
    private val calendarRepository: CalendarRepository,
    private val templateDao: TemplateDao,
    private val withTransaction: WithTransaction,
    private val ownCalendarDao: OwnCalendarDao
) : ZentalinEventRepository {

    /**
     * Creates a shift event for the given day from a template and returns its generated uuid.
     */
    private suspend fun internalCreateShiftWithTemplate(
        day: CalendarDay,
        template: Template,
        startTime: TimeInterval?,
        endTime: TimeInterval?
    ): String {
        val uuid = SuperId.uuidBase62()

        val event = Event(
            date = day.toDateInt(),
            createdAt = TimeInterval(Date()).value,
            startTime = startTime?.value ?: template.startTime,
            endTime = endTime?.value ?: template.endTime,
            allDay = template.allDay,
            type = EventType.Shift,
            title = template.title,
            location = template.location,
            color = template.color,
            abbreviation = template.abbreviation,
            template = template.reduceForEvent(),
            source = EventSource.Zentalin,
            breaks = template.copyBreaksForEvent(),
            uuid = uuid,
            calendar = template.calendar,
            notifications = template.copyNotificationsForEvent()
        )


        // Event, breaks, notifications and the calendar selection are written inside one
        // withTransaction block.
        withTransaction {
            val templateId = templateDao.findIdByUuidRequired(template.uuid, null)
            val calendarId =
                ownCalendarDao.requireCalendarId(template.calendar.calendarId)
            val eventData =
                event.toData(0L, templateId = templateId, calendarId = calendarId)
            val eventId = eventDao.insertOrIgnoreLocally(eventData)

            // Recomputed after the insert but before mapping, so the notification rows stored are
            // the calculated ones, not the copies taken from the template.
            event.notifications = event.calculateNotifications()

            // Breaks and notifications are stored with the id of the inserted event row.
            val breaksData = event.breaks.map {
                it.toData(eventId = eventId)
            }
            val notificationsData = event.notifications.map {
                it.toData(0L, eventId = eventId, planningSpecId = null)
            }
            eventDao.insertBreaks(breaksData)
            eventDao.insertNotifications(notificationsData)
            calendarRepository.updateSelected(
                calendarId = event.calendar.calendarId,
                selected = true
            )
        }

        // Callers get the uuid, not the database row id.
        return event.uuid
    }

}
