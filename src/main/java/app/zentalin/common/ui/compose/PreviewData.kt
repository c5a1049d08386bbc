/*
 * Builds one fixed set of domain objects for composable previews: calendars, events, a template, a
 * rotation and a device-calendar picker state. The objects refer to each other, so the events
 * point at the calendars declared above them and the rotation points at the template's uuid. All
 * values are created once, when the object is first touched. The dates they hold are taken from
 * the clock at that moment, and their ids come from random UUIDs at that moment.
 */
package app.zentalin.common.ui.compose

import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarSource
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.OwnerUser
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.calendar.ui.AndroidCalendarsUiState
import app.zentalin.cloud.data.rest.SyncSchema
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.data.dummy.createDummyCalendar
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.domain.SuperId
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.Constants
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventSource
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.domain.models.ShiftColorPalette
import app.zentalin.rotations.domain.models.Rotation
import app.zentalin.rotations.domain.models.RotationDay
import app.zentalin.shared.domain.models.Break
import app.zentalin.shared.domain.models.Location
import app.zentalin.shared.domain.models.Notification
import app.zentalin.shared.domain.models.NotificationDirection
import app.zentalin.shared.domain.models.NotificationOrigin
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.reduceForEvent
import app.zentalin.templates.domain.TemplateForEvent
import java.util.Date
import java.util.UUID

/**
 * Properties are initialized in declaration order, so a value may only use values declared above
 * it. shift points at jobCalendar, event at eventCalendar, sharedShift at SharedCalendar, and
 * rotation at Template. Moving one of them above its source would make it read a null field during
 * initialization. sharedShift uses a non-null assertion on SharedCalendar's owner id, so that
 * calendar must keep a non-null ownerUserId or this object fails when first used. shift and
 * sharedShift reuse the same uuid and TemplateForEvent; shift is the only sample with breaks and
 * notifications.
 */
object PreviewData {
    /**
     * A Job-type calendar that is not shared and has no owner, using the default job calendar id;
     * it is the calendar behind the shift sample.
     */
    val jobCalendar = Calendar(
        calendarId = Calendar.DefaultJobCalendarId,
        ownerUserId = null,
        type = CalendarType.Job,
        name = "My Job",
        color = "1d9bf0",
        selected = true,
        syncStatus = SyncStatus.active,
        lastSyncDate = "14.12.2025 21:21",
        reSyncDate = null,
        lastSyncSchemaVersion = SyncSchema.Current.version,
        source = CalendarSource.Zentalin,
        readOnly = false,
    )

    /**
     * An Event-type calendar under the default event calendar id, with no owner and no sharing;
     * the event sample is attached to it.
     */
    val eventCalendar = Calendar(
        calendarId = Calendar.DefaultEventCalendarId,
        ownerUserId = null,
        type = CalendarType.Event,
        name = "Events",
        color = "1d9bf0",
        selected = true,
        syncStatus = SyncStatus.active,
        lastSyncDate = "14.12.2025 21:21",
        reSyncDate = null,
        lastSyncSchemaVersion = SyncSchema.Current.version,
        source = CalendarSource.Zentalin,
        readOnly = false,
    )

    /**
     * Instance of a shared calendar.
     */
    val SharedCalendar = Calendar(
        calendarId = Calendar.DefaultJobCalendarId,
        type = CalendarType.Job,
        name = "Shared Job",
        ownerUserId = OwnerUserId("abc123"),
        color = "bababa",
        selected = true,
        syncStatus = SyncStatus.active,
        lastSyncDate = "14.12.2025 21:21",
        reSyncDate = null,
        lastSyncSchemaVersion = SyncSchema.Current.version,
        source = CalendarSource.Zentalin,
        readOnly = true,
    )

    /**
     * An Event-type entry whose template comes from the dummy template. The dummy is converted to
     * the domain Template and then reduced with reduceForEvent to the smaller TemplateForEvent
     * form. Both date and endDate come from today's CalendarDay as a date integer,
     * computed when the object is first accessed. A preview shown on another day therefore renders
     * that day. It has no breaks and no notifications, and it uses the event abbreviation and
     * default event color constants.
     */
    val event = Event(
        template = TemplateDummy().toDomain().reduceForEvent(),
        date = CalendarDay.fromDate(Date()).toDateInt(),
        calendar = eventCalendar,
        ownerUserId = null,
        eventType = EventType.Event,
        endDate = CalendarDay.fromDate(Date()).toDateInt(),
        isReadOnly = false,
        recurrenceRule = null,
        startTime = 0.0,
        endTime = 0.0,
        allDay = true,
        note = null,
        breaks = listOf(),
        location = Location(
            address1 = "123 Preview Lane",
            address2 = "Tech City, 12345",
            latitude = 37.7749,
            longitude = -122.4194,
            viewport = 0.0,
        ),
        abbreviation = Constants.ABBREVIATION_EVENT,
        color = Constants.COLOR_EVENT_DEFAULT,
        title = "Birthday",
        notifications = listOf(),
        uuid = "preview-uuid-123456",
        cloudInSync = false,
        localLastModified = 0.0,
        cloudLastModified = 0.0,
        zentalinURL = null,
        cloudId = "",
        eventSource = EventSource.Zentalin,
        deleted = false,
        owner = null,
    )

    /**
     * Example shift event for previews.
     */
    val shift = Event(
        date = CalendarDay.fromDate(Date()).toDateInt(),
        calendar = jobCalendar,
        ownerUserId = null,
        eventType = EventType.Shift,
        endDate = CalendarDay.fromDate(Date()).toDateInt(),
        isReadOnly = false,
        recurrenceRule = null,
        startTime = 21600.0,
        endTime = 50400.0,
        allDay = false,
        note = "This is a note for the preview event. It can contain details about the shift.",
        breaks = listOf(
            Break(
                uuid = SuperId.uuidBase62(),
                startTime = 1200.0,
                duration = 3600.0,
                isWorkTime = true,
            ),
        ),
        location = Location(
            address1 = "123 Preview Lane",
            address2 = "Tech City, 12345",
            latitude = 37.7749,
            longitude = -122.4194,
            viewport = 0.0,
        ),
        abbreviation = "MOR",
        color = ShiftColorPalette.allVibrantColors().first(),
        title = "Morning",
        notifications = listOf(
            Notification(
                uuid = SuperId.uuidBase62(),
                direction = NotificationDirection.Before,
                origin = NotificationOrigin.Start,
                offset = 0.0,
                date = null,
            ),
            Notification(
                uuid = SuperId.uuidBase62(),
                direction = NotificationDirection.Before,
                origin = NotificationOrigin.Start,
                offset = 3600.0,
                date = null,
            ),
        ),
        uuid = "preview-uuid-12345",
        cloudInSync = false,
        localLastModified = 0.0,
        cloudLastModified = 0.0,
        zentalinURL = null,
        cloudId = "cloud-id-abcde",
        eventSource = EventSource.Zentalin,
        deleted = false,
        template = TemplateForEvent(
            title = "Morning Shift Template",
            uuid = "template-uuid-67890",
            abbreviation = "MOR",
            color = ShiftColorPalette.allVibrantColors().first(),
            allDay = false,
            sortOrder = 0,
        ),
        owner = null,
    )

    // For shared calendar
    val sharedShift = Event(
        date = CalendarDay.fromDate(Date()).toDateInt(),
        calendar = SharedCalendar,
        eventType = EventType.Shift,
        endDate = CalendarDay.fromDate(Date()).toDateInt(),
        isReadOnly = true,
        recurrenceRule = null,
        startTime = 21600.0,
        endTime = 50400.0,
        allDay = false,
        note = "This is a note for the preview event. It can contain details about the shift.",
        breaks = listOf(),
        location = Location(
            address1 = "123 Preview Lane",
            address2 = "Tech City, 12345",
            latitude = 37.7749,
            longitude = -122.4194,
            viewport = 0.0,
        ),
        abbreviation = "MOR",
        color = ShiftColorPalette.allVibrantColors().first(),
        title = "Morning",
        notifications = listOf(),
        uuid = "preview-uuid-12345",
        cloudInSync = false,
        localLastModified = 0.0,
        cloudLastModified = 0.0,
        zentalinURL = null,
        cloudId = "cloud-id-abcde",
        eventSource = EventSource.Zentalin,
        deleted = false,
        template = TemplateForEvent(
            title = "Morning Shift Template",
            uuid = "template-uuid-67890",
            abbreviation = "MOR",
            color = ShiftColorPalette.allVibrantColors().first(),
            allDay = false,
            sortOrder = 0,
        ),
        ownerUserId = SharedCalendar.ownerUserId,
        owner = OwnerUser(
            userId = SharedCalendar.ownerUserId!!,
            name = "Shared User",
            color = Constants.COLORS_SHARED_CALENDARS[0],
        ),
    )

    /**
     * Example template for previews.
     */
    val Template = Template(
        uuid = UUID.randomUUID().toString(),
        cloudId = "cloud_id_123",
        calendar = createDummyCalendar().copy(name = "Dummy Calendar"),
        sortOrder = 0,
        archived = false,
        abbreviation = "MS",
        color = ShiftColorPalette.allVibrantColors().first(),
        title = "Morning Shift",
        startTime = 21600.0,
        endTime = 50400.0,
        allDay = false,
        cloudInSync = true,
        localLastModified = 5.34789175E08,
        cloudLastModified = 5.34789175E08,
        deleted = false,
        ownerUserId = null,
        notifications = listOf(
            Notification(
                uuid = UUID.randomUUID().toString(),
                direction = NotificationDirection.Before,
                origin = NotificationOrigin.Start,
                offset = 0.0,
                date = null,
            ),
        ),
        breaks = listOf(
            Break(uuid = UUID.randomUUID().toString(), startTime = 1200.0, duration = 3600.0, isWorkTime = true),
            Break(uuid = UUID.randomUUID().toString(), startTime = 5400.0, duration = 8000.0, isWorkTime = false),
        ),
        location = Location(
            address1 = "1600 Amphitheatre Parkway",
            address2 = "Mountain View, CA 94043",
            latitude = -122.084,
            longitude = 37.422,
            viewport = 0.0,
        ),
    )

    /**
     * A single non-looping rotation with one day at position 1. That day lists exactly one shift,
     * Template's uuid. The uuid is a new random value on each run, but this read always matches
     * the Template instance above, because Template is initialized first.
     */
    val rotation = Rotation(
        deleted = false,
        title = "Preview Rota",
        days = 1,
        sortOrder = 0,
        templateDays = listOf(RotationDay(rotationUuid = null, templateIds = listOf(Template.uuid), day = 1)),
    )

    /**
     * Device-calendar picker state without pro and without device calendars.
     */
    val androidCalendarState = AndroidCalendarsUiState.Calendars(
        hasPro = false,
        myPhoneCalendars = listOf(),
        googleCalendars = mapOf(),
        calendars = mapOf(),
        selectedCalendars = setOf("99"),
    )
}
