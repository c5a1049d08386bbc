/*
 * Converts between domain models and Room table rows for events, breaks and locations. Writing an
 * Event flattens it into an EventTable and derives the stored alert date. Reading rebuilds an
 * Event and fills calendar identity, cloud name, URL and source from Constants. Its
 * template-derived fields come from a joined template or a TemplateDummy placeholder. Breaks and
 * locations map field by field, and row ids and owner ids exist only on the table side.
 */
package app.zentalin.calendar.data.db

import app.zentalin.calendar.domain.models.Break
import app.zentalin.calendar.domain.models.Event
import app.zentalin.calendar.domain.models.EventSource
import app.zentalin.calendar.domain.models.EventType
import app.zentalin.calendar.domain.models.Location
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toTemplateForEvent
import app.zentalin.common.extensions.alertDateForAlert
import app.zentalin.common.extensions.zentalinURLFromUUID
import app.zentalin.common.utils.Constants
import app.zentalin.templates.data.db.toDomain as toTemplateDomain

/**
 * Takes the row id and template id from the caller because Event does not carry them. Breaks are
 * not written here.
 */
fun Event.toData(id: Long, templateId: Long?): EventTable {
    return EventTable(
        id = id,
        eventUuid = uuid,
        date = date,
        cloudId = cloudId,
        cloudInSync = cloudInSync,
        deleted = deleted,
        localLastModified = localLastModified,
        cloudLastModified = cloudLastModified,
        type = eventType,
        // Shifts take their title from the template, so none is stored
        title = if (eventType == EventType.shift) null else title,
        location = location?.toData(),
        alert = alert,
        alertDate = alertDateForAlert(alert, startDay, startTime, allDay),
        note = note,
        startTime = startTime,
        endTime = endTime,
        endDate = endDate,
        allDay = allDay,
        recurrenceRule = recurrenceRule,
        templateId = templateId
    )
}

fun EventTable.toDomain(): Event {
    // Every event read this way gets this placeholder template, because no template row is
    // available.
    val dummy = TemplateDummy()
    // Breaks come back empty and abbreviation and colour are always the event defaults, even for
    // shifts. A null stored title becomes an empty string.
    return Event(
        startDate = date,
        endDate = endDate,
        note = note,
        eventType = type,
        allDayEventInCalendar = false,
        systemCalendarEventId = Constants.ZENTALIN_CALENDAR_ID,
        systemCalendarEventName = Constants.ZENTALIN_CALENDAR_NAME,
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
        eventUuid = eventUuid,
        cloudId = cloudId,
        cloudInSync = cloudInSync,
        localLastModified = localLastModified,
        cloudLastModified = cloudLastModified,
        cloudName = Constants.CLOUD_NAME_EVENT,
        deleted = deleted,
        eventSource = EventSource.Zentalin,
        url = zentalinURLFromUUID(eventUuid),
        simpleTemplate = dummy.toTemplateForEvent()
    )
}

/**
 * For rows of type event, abbreviation, colour and title use the event defaults and the stored
 * title. Any other type takes them from the joined template. For example, a shift with no joined
 * template gets all three from a fresh TemplateDummy.
 */
fun EventWithTemplateAndBreaks.toDomain(): Event {
    val dummy = TemplateDummy()

    return Event(
        startDate = event.date,
        endDate = event.endDate,
        note = event.note,
        eventType = event.type,
        allDayEventInCalendar = false,
        systemCalendarEventId = Constants.ZENTALIN_CALENDAR_ID,
        systemCalendarEventName = Constants.ZENTALIN_CALENDAR_NAME,
        recurrenceRule = event.recurrenceRule,
        breaks = breaks.map { breakTable -> breakTable.toDomain() },
        location = event.location?.toDomain(),
        abbreviation = if (event.type == EventType.event)
            Constants.ABBREVIATION_EVENT
        else
            simpleTemplate?.abbreviation ?: TemplateDummy().abbreviation,
        color = if (event.type == EventType.event)
            Constants.COLOR_EVENT_DEFAULT
        else
            simpleTemplate?.color ?: TemplateDummy().color,
        title = if (event.type == EventType.event) event.title ?: ""
        else simpleTemplate?.title ?: TemplateDummy().title,
        startTime = event.startTime,
        endTime = event.endTime,
        allDay = event.allDay,
        alert = event.alert,
        eventUuid = event.eventUuid,
        cloudId = event.cloudId,
        cloudInSync = event.cloudInSync,
        localLastModified = event.localLastModified,
        cloudLastModified = event.cloudLastModified,
        cloudName = Constants.CLOUD_NAME_EVENT,
        deleted = event.deleted,
        eventSource = EventSource.Zentalin,
        url = zentalinURLFromUUID(event.eventUuid),
        simpleTemplate = simpleTemplate?.toTemplateDomain() ?: dummy.toTemplateForEvent()
    )
}

/**
 * Drops the row id, templateId and eventId, so a round trip through the domain model loses the
 * owner links.
 */
fun BreakTable.toDomain(): Break {
    return Break(
        uuid = breakUuid,
        startTime = startTime,
        duration = duration,
        isWorkTime = isWorkTime
    )
}

/**
 * Leaves id at its default of 0 so Room generates a new key on insert. The uuid is carried over,
 * so the break stays identifiable across rows.
 */
fun Break.toData(templateId: Long? = null, eventId: Long? = null): BreakTable {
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
 * Copies the same five fields as Location.toData, in the other direction.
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

fun Location.toData(): LocationTable {
    return LocationTable(
        address1 = address1,
        address2 = address2,
        longitude = longitude,
        latitude = latitude,
        viewport = viewport
    )
}
