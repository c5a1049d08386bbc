/*
 * Converts between Room rows and domain models in both directions: EventWithRelations, EventTable,
 * BreakTable and LocationTable become Event, Break and Location, and the domain types turn back
 * into tables. When an event is read, fields with no row data get fallbacks: a TemplateDummy for
 * the template, the default calendar reduced for events, and the Constants cloud name. When an
 * event is written, alertDate is recomputed, and the row id, template id and calendar id are taken
 * as arguments.
 */
package app.zentalin.event.data.db

import app.zentalin.calendar.data.db.reduceForEvent
import app.zentalin.calendar.data.db.toDomain
import app.zentalin.calendar.domain.Calendar
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toTemplateForEvent
import app.zentalin.common.extensions.alertDateForAlert
import app.zentalin.common.extensions.zentalinURLFromUUID
import app.zentalin.common.utils.Constants
import app.zentalin.event.domain.models.Break
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventSource
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.domain.models.Location

/**
 * Database tables to domain models
 */
fun EventWithRelations.toDomain(): Event {
    // This single dummy supplies the fallback TemplateForEvent when no template row is joined. The
    // abbreviation, color and title fallbacks below each build their own TemplateDummy.
    val dummy = TemplateDummy()

    // A plain event (type Event) gets the fixed event abbreviation and color and its own title,
    // with a null title becoming an empty string. Any other type takes all three from the joined
    // template, or from TemplateDummy when no template is joined. For example, a Shift with no
    // template shows the dummy's abbreviation, color and title. hasOwner is true only when
    // ownerUserId is non-null.
    return Event(
        date = event.date,
        endDate = event.endDate,
        note = event.note,
        eventType = event.type,
        hasOwner = event.ownerUserId != null,
        recurrenceRule = event.recurrenceRule,
        breaks = breaks.map { it.toDomain() },
        location = event.location?.toDomain(),
        abbreviation = if (event.type == EventType.Event) Constants.ABBREVIATION_EVENT else (templateForEvent?.abbreviation ?: TemplateDummy().abbreviation),
        color = if (event.type == EventType.Event) Constants.COLOR_EVENT_DEFAULT else (templateForEvent?.color ?: TemplateDummy().color),
        title = if (event.type == EventType.Event) (event.title ?: "") else (templateForEvent?.title ?: TemplateDummy().title),
        startTime = event.startTime,
        endTime = event.endTime,
        allDay = event.allDay,
        alert = event.alert,
        uuid = event.eventUuid,
        cloudId = event.cloudId,
        cloudInSync = event.cloudInSync,
        localLastModified = event.localLastModified,
        cloudLastModified = event.cloudLastModified,
        cloudName = Constants.CLOUD_NAME_EVENT,
        deleted = event.deleted,
        source = EventSource.Zentalin,
        zentalinUrl = zentalinURLFromUUID(eventUUID = event.eventUuid),
        ownerUserId = event.ownerUserId,
        templateForEvent = templateForEvent?.toDomain() ?: dummy.toTemplateForEvent(),
        calendarForEvent = calendarForEvent?.toDomain() ?: Calendar.createDefaultCalendar().reduceForEvent()
    )
}

/**
 * The domain Break keeps only the uuid, start time, duration and work-time flag. templateId and
 * eventId are dropped here, so toData needs the owner ids passed in again.
 */
fun BreakTable.toDomain(): Break {
    return Break(
        uuid = breakUuid,
        startTime = startTime,
        duration = duration,
        isWorkTime = isWorkTime,
    )
}

fun EventTable.toDomain(): Event {
    // Maps a bare event row with no joins. Breaks are always empty, and abbreviation and color are
    // always the plain-event constants, whatever the type. The template is the dummy and the
    // calendar is the default one.
    val dummy = TemplateDummy()

    return Event(
        date = date,
        endDate = endDate,
        note = note,
        eventType = type,
        hasOwner = ownerUserId != null,
        recurrenceRule = recurrenceRule,
        breaks = emptyList(),
        location = location?.toDomain(),
        abbreviation = Constants.ABBREVIATION_EVENT,
        color = Constants.COLOR_EVENT_DEFAULT,
        title = title ?: "",
        startTime = startTime,
        endTime = endTime,
        allDay = allDay,
        alert = alert,
        uuid = eventUuid,
        cloudId = cloudId,
        cloudInSync = cloudInSync,
        localLastModified = localLastModified,
        cloudLastModified = cloudLastModified,
        cloudName = Constants.CLOUD_NAME_EVENT,
        deleted = deleted,
        source = EventSource.Zentalin,
        zentalinUrl = zentalinURLFromUUID(eventUUID = eventUuid),
        ownerUserId = ownerUserId,
        templateForEvent = dummy.toTemplateForEvent(),
        calendarForEvent = Calendar.createDefaultCalendar().reduceForEvent()
    )
}

/**
 * Copies all five location fields one to one.
 */
fun LocationTable.toDomain(): Location {
    return Location(
        address1 = address1,
        address2 = address2,
        longitude = longitude,
        latitude = latitude,
        viewport = viewport
    )
}

/**
 * Domain models to database tables
 */
fun Break.toData(templateId: Long? = null, eventId: Long? = null): BreakTable {
    // templateId and eventId default to null, so a break written without them has no owner link.
    // id is left at 0, so autoGenerate assigns a new key on insert.
    return BreakTable(
        breakUuid = uuid,
        startTime = startTime,
        duration = duration,
        isWorkTime = isWorkTime,
        templateId = templateId,
        eventId = eventId
    )
}

/**
 * alertDate is derived from alert, startDay, startTime and allDay. Shifts store a null title,
 * since reading a non-Event takes its title from the template. A null calendarId falls back to 1L,
 * and ownerFullName is always written as null.
 */
fun Event.toData(id: Long, templateId: Long?, calendarId: Long?): EventTable {
    return EventTable(
        id = id,
        eventUuid = uuid,
        date = date,
        cloudId = cloudId,
        cloudInSync = cloudInSync,
        deleted = deleted,
        localLastModified = localLastModified,
        cloudLastModified = cloudLastModified,
        location = location?.toData(),
        alert = alert,
        alertDate = alertDateForAlert(
            alert = alert,
            eventStartDay = startDay,
            eventStartTime = startTime,
            allDay = allDay
        ),
        note = note,
        startTime = startTime,
        endTime = endTime,
        endDate = endDate,
        allDay = allDay,
        type = eventType,
        title = if (eventType == EventType.Shift) null else title,
        recurrenceRule = recurrenceRule,
        templateId = templateId,
        calendarId = calendarId ?: 1L,
        ownerUserId = ownerUserId,
        ownerFullName = null
    )
}

fun Location.toData(): LocationTable {
    return LocationTable(
        address1 = address1,
        address2 = address2,
        longitude = longitude,
        latitude = latitude,
        viewport = viewport
    )
}
