package app.zentalin.common.data.dummy

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.calendar.domain.models.CalendarSource
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.cloud.data.rest.SyncSchema
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.data.android.AndroidEvent
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.rotations.domain.models.RotationDay
import app.zentalin.shared.domain.models.Break
import app.zentalin.shared.domain.models.Location
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.reduceForEvent
import app.zentalin.templates.domain.TemplateForEvent

/**
 * RotationDayDummy carries no rotation id, so the result always has a null rotationUuid and keeps
 * only the day and the template ids.
 */
fun RotationDayDummy.toDomain(): RotationDay {
    return RotationDay(
        rotationUuid = null,
        templateIds = this.templateIds,
        day = this.day
    )
}

fun LocationDummy.toDomain(): Location {
    return Location(
        address1 = this.address1,
        address2 = this.address2,
        longitude = this.longitude,
        latitude = this.latitude,
        viewport = this.viewport
    )
}

fun BreakDummy.toDomain(): Break {
    return Break(
        uuid = this.uuid,
        startTime = this.startTime,
        duration = this.duration,
        isWorkTime = this.isWorkTime
    )
}

/**
 * Every converted template is marked as a dummy and attached to the default job calendar, whatever
 * calendar it had before.
 */
fun TemplateDummy.toDomain(): Template {
    // The cloud sync fields come from the CloudObjectDummy base. The dummy's private created date
    // is not mapped.
    return Template(
        uuid = this.uuid,
        cloudId = this.cloudId,
        cloudInSync = this.cloudInSync,
        localLastModified = this.localLastModified,
        cloudLastModified = this.cloudLastModified,
        deleted = this.deleted,
        breaks = this.breaks.map { it.toDomain() },
        location = this.location?.toDomain(),
        abbreviation = this.abbreviation,
        color = this.color,
        title = this.title,
        startTime = this.startTime,
        endTime = this.endTime,
        sortOrder = this.sortOrder,
        allDay = this.allDay,
        archived = this.archived,
        notifications = this.notifications,
        isDummy = true,
        ownerUserId = null,
        calendar = createDummyCalendar()
    )
}

/**
 * Keeps only the display fields an event needs from its template. Times, breaks, location,
 * notifications and sync state are dropped.
 */
fun TemplateDummy.toTemplateForEvent(): TemplateForEvent {
    return TemplateForEvent(
        uuid = this.uuid,
        title = this.title,
        abbreviation = this.abbreviation,
        color = this.color,
        allDay = this.allDay,
        sortOrder = this.sortOrder
    )
}

/**
 * A missing template yields an empty templateId. Throws NullPointerException when eventType matches no
 * EventType.
 */
fun EventDummy.toAndroidEvent(): AndroidEvent {
    // Both days are rebuilt from their Int form through CalendarDay. Notifications, the recurrence
    // rule and the cloud sync fields are not passed on.
    return AndroidEvent(
        abbreviation = this.abbreviation,
        title = this.title,
        note = this.note,
        templateId = this.template?.uuid ?: "",
        id = this.uuid,
        startTime = this.startTime,
        startDay = CalendarDay(this.date),
        endDay = CalendarDay(this.endDate),
        endTime = this.endTime,
        allDay = this.allDay,
        eventType = EventType.fromInt(this.eventType)!!,
        breaks = this.breaks.map { it.toDomain() },
        location = this.location?.toDomain(),
        color = this.color
    )
}

fun EventDummy.eventTypeDomain(): EventType {
    return EventType.fromInt(this.eventType)!!
}

fun EventDummy.toDomain(): Event {
    // For example, an EventDummy made with EventDummy() has no template and keeps templateId
    // "templateId", so its event gets a template with uuid "templateId" and the other fields at
    // the TemplateDummy defaults. Read-only state, URL and owner fields are fixed values, not
    // copied.
    return Event(
        uuid = this.uuid,
        cloudId = this.cloudId,
        cloudInSync = this.cloudInSync,
        localLastModified = this.localLastModified,
        cloudLastModified = this.cloudLastModified,
        deleted = this.deleted,
        breaks = this.breaks.map { it.toDomain() },
        location = this.location?.toDomain(),
        date = this.date,
        note = this.note,
        startTime = this.startTime,
        endTime = this.endTime,
        abbreviation = this.abbreviation,
        title = this.title,
        color = this.color,
        eventType = this.eventTypeDomain(),
        allDay = this.allDay,
        notifications = this.notifications,
        recurrenceRule = this.recurrenceRule,
        endDate = this.endDate,
        // falls back to a placeholder template built from the template id
        template = (this.template?.toDomain() ?: TemplateDummy(templateId).toDomain()).reduceForEvent(),
        calendar = createDummyCalendar(),
        isReadOnly = false,
        zentalinURL = null,
        ownerUserId = null,
        owner = null,

    )
}

/**
 * Builds a writable Zentalin calendar with an empty name, inactive sync and the current schema
 * version; with all defaults it is the default job calendar with no owner.
 */
fun createDummyCalendar(calendarId: CalendarId = Calendar.DefaultJobCalendarId, ownerUserId: OwnerUserId? = null, type: CalendarType = CalendarType.Job): Calendar {
    // Only the id, the owner and the type depend on the arguments. The color and the selected
    // state are the same for every calendar built here.
    return Calendar(
        calendarId = calendarId,
        ownerUserId = ownerUserId,
        name = "",
        type = type,
        color = "bababa",
        selected = true,
        syncStatus = SyncStatus.not_active,
        lastSyncDate = null,
        reSyncDate = null,
        lastSyncSchemaVersion = SyncSchema.Current.version,
        source = CalendarSource.Zentalin,
        readOnly = false
    )

}
