/*
 * Converts between the domain Event and AndroidEvent, the form used for the Android calendar.
 * Going to AndroidEvent turns nulls into empty strings. Coming back converts the day fields with
 * toDateInt and fills domain-only fields with fixed defaults.
 */
package app.zentalin.event.data.android

import app.zentalin.calendar.domain.Calendar
import app.zentalin.calendar.domain.CalendarForEvent
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toTemplateForEvent
import app.zentalin.common.data.realm.EventCalendar
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventSource
import app.zentalin.shared.data.mappers.toAndroidReminder
import app.zentalin.shared.data.mappers.toDomain

/**
 * A missing calendar id and a null title both become empty strings. Notifications that
 * toAndroidReminder maps to null are dropped, so the reminder list can be shorter.
 */
fun Event.toAndroidEvent() = AndroidEvent(
    abbreviation = this.abbreviation,
    color = this.color,
    calendar = EventCalendar(this.calendar.calendarId ?: ""),
    title = this.title ?: "",
    note = this.note,
    templateId = this.template.uuid,
    id = this.uuid,
    reminders = this.notifications.mapNotNull { it.toAndroidReminder() },
    startTime = this.startTime,
    endTime = this.endTime,
    allDay = this.allDay,
    eventType = this.eventType,
    readOnly = this.readOnly,
    recurrenceRule = this.recurrenceRule,
    breaks = this.breaks,
    location = this.location,
    zentalinURL = this.zentalinURL,
    startDay = this.startDay,
    endDay = this.endDay
)

/**
 * The six positional arguments fill, in declaration order, the constructor parameters that follow
 * uuid. Every result is marked as coming from the Android calendar and has no parent event. Its
 * calendar is visible and reuses the event's color, with an empty name when the calendar is null.
 */
fun AndroidEvent.toDomain(): Event = Event(
    startDay = startDay.toDateInt(),
    endDay = endDay.toDateInt(),
    note = note,
    eventType = eventType,
    readOnly = readOnly,
    recurrenceRule = recurrenceRule,
    breaks = breaks,
    location = location,
    abbreviation = abbreviation,
    color = color,
    title = title,
    startTime = startTime,
    endTime = endTime,
    allDay = allDay,
    notifications = reminders.map { it.toDomain() },
    uuid = id,
    null,
    false,
    0.0,
    0.0,
    "EventValue",
    false,
    eventSource = EventSource.AndroidCalendar,
    zentalinURL = zentalinURL,
    parentEvent = null,
    template = TemplateDummy(this.templateId).toTemplateForEvent(),
    calendar = CalendarForEvent(
        id = this@toDomain.calendar?.id,
        name = this@toDomain.calendar?.name ?: "",
        color = this.color,
        isVisible = true,
        selectedEventTypes = Calendar.defaultSelectedEventTypes,
        account_name = null,
        account_type = null
    )
)
