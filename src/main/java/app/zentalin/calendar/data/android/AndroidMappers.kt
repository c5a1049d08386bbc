/*
 * Converts between the Android event model and the domain Event in both directions. A round trip
 * does not keep everything. Going back to Android, only the calendar id is kept and the calendar
 * name is lost. The recurrence rule and read-only flag are also reset at that point.
 */
package app.zentalin.calendar.data.android

import app.zentalin.calendar.domain.models.Event
import app.zentalin.calendar.domain.models.EventSource
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toTemplateForEvent
import app.zentalin.common.data.realm.EventCalendar

/**
 * The arguments are positional and must match the order of Event's constructor parameters. The
 * values after id are the same for every Android event, and the source is always AndroidCalendar.
 * The template is rebuilt from templateId alone.
 */
fun AndroidEvent.toDomain() = Event(
    startDay.toDateInt(),
    endDay.toDateInt(),
    note,
    eventType,
    readOnly,
    calendar?.id,
    calendar?.name,
    recurrenceRule,
    breaks,
    location,
    abbreviation,
    color,
    title,
    startTime,
    endTime,
    allDay,
    alert,
    id,
    null,
    false,
    0.0,
    0.0,
    "EventValue",
    false,
    EventSource.AndroidCalendar,
    zentalinURL = zentalinURL,
    template = TemplateDummy(templateId).toTemplateForEvent(),
)

/**
 * recurrenceRule is always null and readOnly is always false here, whatever the source event
 * holds.
 */
fun Event.toAndroidEvent() = AndroidEvent(
    abbreviation = abbreviation,
    color = color,
    calendar = EventCalendar(calendarId.orEmpty()),
    title = title.orEmpty(),
    note = note,

    templateId = template.uuid,
    templateName = "",
    id = uuid,
    startTime = startTime,
    startDay = startDay,
    endDay = endDay,
    endTime = endTime,
    allDay = allDay,
    alert = alert,
    eventType = eventType,
    breaks = breaks,
    location = location,
    recurrenceRule = null,
    readOnly = false,

    // Android specific values
    zentalinURL = zentalinURL
)
