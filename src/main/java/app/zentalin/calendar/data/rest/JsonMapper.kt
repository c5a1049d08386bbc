/*
 * Turns decoded cloud JSON back into domain objects. Breaks and locations are mapped field by
 * field, and an event is built from its own fields plus the breaks and location that the base
 * class decodes from stored text.
 */
package app.zentalin.calendar.data.rest

import app.zentalin.calendar.domain.models.Break
import app.zentalin.calendar.domain.models.Event
import app.zentalin.calendar.domain.models.EventSource
import app.zentalin.calendar.domain.models.Location
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toTemplateForEvent
import app.zentalin.common.extensions.zentalinURLFromUUID

fun BreakJson.toDomain(): Break {
    return Break(
        uuid = uuid,
        startTime = start,
        duration = duration,
        isWorkTime = workTime
    )
}

fun LocationJson.toDomain(): Location {
    // Arguments are passed by position, so their order must match the Location constructor's
    // parameters.
    return Location(this.addr1, this.addr2, this.lon, this.lat, this.vport)
}

fun EventJson.toDomain(): Event {
    // A placeholder template carries only templateId(), which is an empty string for non-shift
    // events, and toTemplateForEvent turns it into the event's template.
    val templateDummy = TemplateDummy().apply {
        uuid = templateId()
    }
    // Fields the JSON does not carry get fixed values: endDay falls back to 0, reminders and
    // globalId are null, pastEvent is false, vico and vcisy are empty, the source is Zentalin and
    // the url is derived from the uuid.
    return Event(
        date = date,
        endDay = endDate ?: 0,
        note = note,
        eventType = eventType(),
        pastEvent = false,
        reminders = null,
        globalId = null,
        rrule = recurrenceRule,
        breaks = breaks(),
        location = location(),
        vico = "",
        vcisy = "",
        title = title(),
        startTime = start,
        endTime = end,
        allDay = allDay,
        alert = alert,
        uuid = uuid,
        cloudId = cloudId(),
        cloudInSync = cloudInSync,
        localLastModified = localLastModified(),
        cloudLastModified = cloudLastModified(),
        cloudClassName = cloudClassName(),
        cloudDeleted = deleted,
        source = EventSource.Zentalin,
        url = zentalinURLFromUUID(uuid),
        template = templateDummy.toTemplateForEvent()
    )
}
