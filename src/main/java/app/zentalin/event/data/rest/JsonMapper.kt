/*
 * Maps decoded JSON objects back to domain models: locations and breaks field by field, and a
 * whole event with its breaks, location and notifications expanded through EventJson's accessors.
 * For fields the JSON does not carry, the event mapper uses fixed values: an empty pattern and
 * timeCode, a non-custom event type and a fixed event source. The given username serves both as
 * the event's calendar id and as the attached calendar's identifier.
 */
package app.zentalin.event.data.rest

import app.zentalin.calendar.domain.Calendar
import app.zentalin.calendar.domain.CalendarForEvent
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toTemplateForEvent
import app.zentalin.common.extensions.zentalinURLFromUUID
import app.zentalin.event.domain.models.Break
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventSource
import app.zentalin.event.domain.models.Location
import app.zentalin.shared.data.mappers.toDomain

/**
 * The arguments are positional, so their order must match the Location constructor's parameter
 * order.
 */
fun LocationJson.toDomain(): Location {
    return Location(
        addr1,
        addr2,
        lon,
        lat,
        vport
    )
}


/**
 * Also positional: uuid, start, duration and workTime must follow Break's parameter order.
 */
fun BreakJson.toDomain(): Break {
    return Break(
        uuid,
        start,
        duration,
        workTime,
    )


}


fun EventJson.toDomain(username: String): Event {

    // Only the template id comes from the JSON, so a TemplateDummy carrying just templateId()
    // becomes the event's template reference.
    val templateDummy = TemplateDummy()
    templateDummy.uuid = templateId()

    // Nullable JSON fields get defaults here: a missing endDate becomes 0, cloudInSync == true
    // turns both null and false into false, and a null deleted becomes false.
    return Event(
        date = date,
        endDate = endDate ?: 0,
        note = note,
        eventType = eventType(),
        isCustomEventType = false,
        recurrenceRule = recurrenceRule,
        breaks = breaks(),
        location = location(),
        pattern = "",
        timeCode = "",
        title = title(),
        startTime = start,
        endTime = end,
        allDay = allDay,
        notifications = notifications?.map { it.toDomain() } ?: emptyList(),
        uuid = uuid,
        cloudId = cloudId(),
        cloudInSync = cloudInSync == true,
        localLastModified = localLastModified(),
        cloudLastModified = cloudLastModified(),
        className = cloudClassName(),
        deleted = deleted ?: false,
        eventSource = EventSource.Zentalin,
        zentalinURL = zentalinURLFromUUID(uuid),
        eventCalendarId = username,
        template = templateDummy.toTemplateForEvent(),
        calendarForEvent = CalendarForEvent(
            null,
            username,
            "Zentalin",
            "bababa",
            true,
            Calendar.defaultSelectedEventTypes
        ),
    )
}
