/*
 * Converts events between the REST JSON form, database rows with their relation wrappers, the
 * domain Event and the Android calendar form. Mappers into Event fill fields the source lacks with
 * fixed values: empty strings, zero times, a dummy calendar and a dummy template. Mappers out of
 * Event leave out fields the target has no slot for. The database wrappers differ only in which
 * related rows they carry, so breaks, notifications, template and owner come from the wrapper when
 * present and are otherwise empty or dummy. In every database mapper, readOnly is true exactly
 * when the row has an owner user id.
 */
package app.zentalin.event.data.mappers

import app.zentalin.calendar.data.toDomain
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.OwnerUser
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.cloud.data.rest.cloudLastModified
import app.zentalin.cloud.data.rest.localLastModified
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.createDummyCalendar
import app.zentalin.common.data.dummy.toTemplateForEvent
import app.zentalin.common.data.realm.EventCalendar
import app.zentalin.common.extensions.zentalinURLFromUUID
import app.zentalin.common.utils.Constants
import app.zentalin.event.data.android.AndroidEvent
import app.zentalin.event.data.db.EventTable
import app.zentalin.event.data.db.EventWithCalendar
import app.zentalin.event.data.db.EventWithNotifications
import app.zentalin.event.data.db.EventWithRelations
import app.zentalin.event.data.db.EventWithTemplate
import app.zentalin.event.data.rest.EventJson
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventSource
import app.zentalin.event.domain.models.EventType
import app.zentalin.shared.data.mappers.toAndroidReminder
import app.zentalin.shared.data.mappers.toData
import app.zentalin.shared.data.mappers.toDomain
import app.zentalin.shared.data.mappers.toJson
import app.zentalin.sharing.data.toDomain
import app.zentalin.templates.data.db.toDomain

/**
 * The given ownerUserId feeds three fields: ownerUserId, the owner of the dummy calendar and
 * ownerUser. A null id leaves ownerUser null. Missing JSON values become defaults: endDate 0,
 * start and end 0.0, title "" and allDay false. cloudId is set to "1" and cloudInSync to true, so
 * the event counts as already matching the cloud. Abbreviation and color stay empty here. Only the
 * template's uuid is known, so the rest of the template comes from TemplateDummy defaults.
 */
fun EventJson.toDomain(ownerUserId: OwnerUserId?): Event {
    val eventType = EventType.fromInt(type)
    // The calendar type is derived from the event type and passed to the dummy calendar, so the
    // calendar matches the kind of event.
    val calendarType = CalendarType.fromEventType(eventType)
    return Event(
        date = date,
        endDate = endDate ?: 0,
        note = note,
        eventType = EventType.fromInt(type),
        isReadOnly = false,
        recurrenceRule = recurrenceRule,
        breaks = breaks?.map { it.toDomain() } ?: emptyList(),
        location = location?.toDomain(),
        abbreviation = "",
        color = "",
        title = title ?: "",
        startTime = start ?: 0.0,
        endTime = end ?: 0.0,
        allDay = allDay ?: false,
        notifications = notifications?.map { it.toDomain() } ?: emptyList(),
        uuid = uuid,
        cloudId = "1",
        cloudInSync = true,
        localLastModified = this.localLastModified(),
        cloudLastModified = this.cloudLastModified(),
        deleted = deleted,
        eventSource = EventSource.Zentalin,
        zentalinURL = uuid.zentalinURLFromUUID(),
        ownerUserId = ownerUserId,
        calendar = createDummyCalendar(
            calendarId = CalendarId(calendarId),
            ownerUserId = ownerUserId,
            type = calendarType
        ),
        template = TemplateDummy().apply { uuid = this@toDomain.template ?: "" }.toTemplateForEvent(),
        owner = if (ownerUserId != null) {
            // Only the id of the owner is known from JSON, so both name fields are left empty.
            OwnerUser(ownerUserId, "", "")
        } else {
            null
        }
    )
}

/**
 * updatedAt is always sent as null, and the template and calendar are reduced to their uuid and id
 * value. Abbreviation, color, readOnly, owner and sync fields have no JSON slot and are not sent.
 */
fun Event.toJson(): EventJson {
    val json = EventJson(
        uuid = uuid,
        updatedAt = null,
        deleted = deleted,
        breaks = breaks.map { it.toJson() },
        location = location?.toJson(),
        notifications = notifications.map { it.toJson() },
        date = date,
        type = eventType.value,
        template = template.uuid,
        calendarId = calendar.calendarId.value,
        start = startTime,
        end = endTime,
        title = title,
        allDay = allDay,
        note = note,
        recurrenceRule = recurrenceRule,
        endDate = if (endDate != 0) endDate else null
    )
    return json
}

/**
 * The caller supplies the row keys: the event id and the template and calendar ids, any of which
 * may be null. Breaks and notifications are not part of this row. ownerUserId is taken from the
 * calendar's owner, not from Event.ownerUserId.
 */
fun Event.toData(id: Long, templateId: Long?, calendarId: Long?): EventTable {
    val eventTable = EventTable(
        id = id,
        eventUuid = uuid,
        date = date,
        cloudId = cloudId,
        cloudInSync = cloudInSync,
        deleted = deleted,
        localLastModified = localLastModified,
        cloudLastModified = cloudLastModified,
        location = location?.toData(),
        note = note,
        startTime = startTime,
        endTime = endTime,
        endDate = endDate,
        allDay = allDay,
        type = eventType,
        title = if (eventType == EventType.Shift) null else title,
        recurrenceRule = recurrenceRule,
        templateId = templateId,
        calendarId = calendarId,
        ownerUserId = calendar.ownerUserId
    )
    // For Shift events the stored title is null. Readers that join the template, such as
    // EventWithRelations, take a shift's title from the template instead.
    return eventTable
}

/**
 * This wrapper carries only the calendar, so breaks and notifications are empty and the template
 * is a dummy. Abbreviation and color are always the event defaults, even for shifts. A missing
 * calendar is replaced by a dummy calendar.
 */
fun EventWithCalendar.toDomain(): Event {
    return Event(
        date = event.date,
        endDate = event.endDate,
        note = event.note,
        eventType = event.type,
        isReadOnly = event.ownerUserId != null,
        recurrenceRule = event.recurrenceRule,
        breaks = emptyList(),
        location = event.location?.toDomain(),
        abbreviation = Constants.ABBREVIATION_EVENT,
        color = Constants.COLOR_EVENT_DEFAULT,
        title = event.title ?: "",
        startTime = event.startTime,
        endTime = event.endTime,
        allDay = event.allDay,
        notifications = emptyList(),
        uuid = event.eventUuid,
        cloudId = event.cloudId,
        cloudInSync = event.cloudInSync,
        localLastModified = event.localLastModified,
        cloudLastModified = event.cloudLastModified,
        deleted = event.deleted,
        eventSource = EventSource.Zentalin,
        zentalinURL = event.eventUuid.zentalinURLFromUUID(),
        ownerUserId = this.event.ownerUserId,
        calendar = this.calendar?.toDomain() ?: createDummyCalendar(),
        template = TemplateDummy().toTemplateForEvent(),
        owner = if (this.event.ownerUserId != null) {
            // Only the owner id is stored on the row, so the owner's name fields are empty.
            OwnerUser(event.ownerUserId, "", "")
        } else {
            null
        }
    )
}

/**
 * Same as the calendar mapper, but notifications are filled from the wrapper. A missing
 * calendar is replaced by a dummy calendar.
 */
fun EventWithNotifications.toDomain(): Event {
    return Event(
        date = event.date,
        endDate = event.endDate,
        note = event.note,
        eventType = event.type,
        isReadOnly = event.ownerUserId != null,
        recurrenceRule = event.recurrenceRule,
        breaks = emptyList(),
        location = event.location?.toDomain(),
        abbreviation = Constants.ABBREVIATION_EVENT,
        color = Constants.COLOR_EVENT_DEFAULT,
        title = event.title ?: "",
        startTime = event.startTime,
        endTime = event.endTime,
        allDay = event.allDay,
        notifications = notifications.map { it.toDomain() },
        uuid = event.eventUuid,
        cloudId = event.cloudId,
        cloudInSync = event.cloudInSync,
        localLastModified = event.localLastModified,
        cloudLastModified = event.cloudLastModified,
        deleted = event.deleted,
        eventSource = EventSource.Zentalin,
        zentalinURL = event.eventUuid.zentalinURLFromUUID(),
        ownerUserId = this.event.ownerUserId,
        calendar = this.calendar?.toDomain() ?: createDummyCalendar(),
        template = TemplateDummy().toTemplateForEvent(),
        owner = if (this.event.ownerUserId != null) {
            OwnerUser(this.event.ownerUserId, "", "")
        } else {
            null
        }
    )
}

/**
 * This is the fullest mapping, with breaks, notifications, template, calendar and owner all read
 * from the relations. For EventType.Event, abbreviation and color are the fixed defaults and the
 * title comes from the row. For every other type, abbreviation, color and title come from the
 * linked template, with TemplateDummy values as fallback. This is why a shift row saved by toData
 * with a null title still reads back with a title. ownerUser comes from the owner relation rather
 * than being built from the id.
 */
fun EventWithRelations.toDomain(): Event {
    return Event(
        date = event.date,
        endDate = event.endDate,
        note = event.note,
        eventType = event.type,
        isReadOnly = event.ownerUserId != null,
        recurrenceRule = event.recurrenceRule,
        breaks = this.breaks.map { it.toDomain() },
        location = event.location?.toDomain(),
        abbreviation = if(event.type == EventType.Event) Constants.ABBREVIATION_EVENT else this.templateForEvent?.abbreviation ?: TemplateDummy().abbreviation,
        color = if(event.type == EventType.Event) Constants.COLOR_EVENT_DEFAULT else this.templateForEvent?.color ?: TemplateDummy().color,
        title = if(event.type == EventType.Event) event.title ?: "" else this.templateForEvent?.title ?: TemplateDummy().title,
        startTime = event.startTime,
        endTime = event.endTime,
        allDay = event.allDay,
        notifications = notifications.map { it.toDomain() },
        uuid = event.eventUuid,
        cloudId = event.cloudId,
        cloudInSync = event.cloudInSync,
        localLastModified = event.localLastModified,
        cloudLastModified = event.cloudLastModified,
        deleted = event.deleted,
        eventSource = EventSource.Zentalin,
        zentalinURL = event.eventUuid.zentalinURLFromUUID(),
        ownerUserId = this.event.ownerUserId,
        calendar = this.calendar?.toDomain() ?: createDummyCalendar(),
        template = this.templateForEvent?.toDomain() ?: TemplateDummy().toTemplateForEvent(),
        owner = owner?.toDomain()
    )
}
/**
 * Uses the same template-or-default rule for abbreviation, color and title as EventWithRelations,
 * but carries no breaks or notifications. The owner is built from the row's id with empty names.
 */
fun EventWithTemplate.toDomain(): Event {
    return Event(
        date = event.date,
        endDate = event.endDate,
        note = event.note,
        eventType = event.type,
        isReadOnly = event.ownerUserId != null,
        recurrenceRule = event.recurrenceRule,
        breaks = emptyList(),
        location = event.location?.toDomain(),
        abbreviation = if(event.type == EventType.Event) Constants.ABBREVIATION_EVENT else this.templateForEvent?.abbreviation ?: TemplateDummy().abbreviation,
        color = if(event.type == EventType.Event) Constants.COLOR_EVENT_DEFAULT else this.templateForEvent?.color ?: TemplateDummy().color,
        title = if(event.type == EventType.Event) event.title ?: "" else this.templateForEvent?.title ?: TemplateDummy().title,
        startTime = event.startTime,
        endTime = event.endTime,
        allDay = event.allDay,
        notifications = emptyList(),
        uuid = event.eventUuid,
        cloudId = event.cloudId,
        cloudInSync = event.cloudInSync,
        localLastModified = event.localLastModified,
        cloudLastModified = event.cloudLastModified,
        deleted = event.deleted,
        eventSource = EventSource.Zentalin,
        zentalinURL = event.eventUuid.zentalinURLFromUUID(),
        ownerUserId = this.event.ownerUserId,
        calendar = this.calendar?.toDomain() ?: createDummyCalendar(),
        template = this.templateForEvent?.toDomain() ?: TemplateDummy().toTemplateForEvent(),
        owner = if (this.event.ownerUserId != null) {
            OwnerUser(this.event.ownerUserId, "", "")
        } else {
            null
        }
    )
}

/**
 * The calendar is reduced to its id, and the event uuid becomes the Android id. Notifications that
 * toAndroidReminder maps to null are dropped by mapNotNull, so the reminder list can be shorter
 * than the notification list. The recurrence rule, readOnly flag and cloud fields are not passed
 * on.
 */
fun Event.toAndroidEvent(): AndroidEvent {
    return AndroidEvent(
        abbreviation = abbreviation,
        color = color,
        calendar = EventCalendar(calendar.calendarId.value),
        title = title ?: "",
        note = note,
        templateId = template.uuid,
        id = uuid,
        reminders = notifications
            .mapNotNull { notification -> notification.toAndroidReminder() },
        startTime = startTime,
        startDay = startDay,
        endDay = endDay,
        endTime = endTime,
        allDay = allDay,
        eventType = eventType,
        breaks = breaks,
        location = location,
        zentalinURL = zentalinURL
    )
}

/**
 * Start and end days become date integers through toDateInt. All cloud state is reset: no cloudId,
 * not in sync, both timestamps 0.0 and not deleted. The source is marked AndroidCalendar and there
 * is no owner, so readOnly comes straight from the Android event. The template is a dummy built
 * from the Android event's templateId. A missing calendar falls back to a dummy calendar.
 */
fun AndroidEvent.toDomain(): Event {
    return Event(
        date = startDay.toDateInt(),
        endDate = endDay.toDateInt(),
        note = note,
        eventType = eventType,
        isReadOnly = readOnly,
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
        cloudId = null,
        cloudInSync = false,
        localLastModified = 0.0,
        cloudLastModified = 0.0,
        deleted = false,
        eventSource = EventSource.AndroidCalendar,
        zentalinURL = zentalinURL,
        ownerUserId = null,
        calendar = this.calendar?.toDomain() ?: createDummyCalendar(),
        template = TemplateDummy(templateId).toTemplateForEvent(),
        owner = null
    )
}
