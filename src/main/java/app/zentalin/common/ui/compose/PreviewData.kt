/*
 * Builds one fixed set of domain objects for composable previews: calendars, events, a template, a
 * rotation and a device-calendar picker state. The objects refer to each other, so the events
 * point at the calendars declared above them and the rotation points at the template's uuid. All
 * values are created once, when the object is first touched. The dates they hold are taken from
 * the clock at that moment, and their ids come from random UUIDs at that moment.
 */
package app.zentalin.common.ui.compose

import app.zentalin.calendar.data.toDomain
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
import app.zentalin.common.data.realm.EventCalendar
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
 * it. Shift points at JobCalendar, Event at EventCalendar, SharedShift at SharedCalendar, and
 * Rotation at Template. Moving one of them above its source would make it read a null field during
 * initialization. SharedShift uses a non-null assertion on SharedCalendar's owner id, so that
 * calendar must keep a non-null ownerUserId or this object fails when first used. Shift and
 * SharedShift reuse the same uuid and TemplateForEvent; Shift is the only sample with breaks and
 * notifications.
 */
object PreviewData {
    /**
     * A Job-type calendar that is not shared and has no owner, using the default job calendar id;
     * it is the calendar behind the Shift sample.
     */
    val JobCalendar = Calendar(
        calendarId = Calendar.defaultJobCalendarId,
        ownerUserId = null,
        calendarType = CalendarType.Job,
        name = "My Job",
        color = "1d9bf0",
        visible = true,
        status = SyncStatus.active,
        created = "14.12.2025 21:21",
        edited = "14.12.2025 21:21",
        version = SyncSchema.Current.version,
        source = CalendarSource.Zentalin,
        isShared = false,
    )

    /**
     * An Event-type calendar under the default event calendar id, with no owner and no sharing;
     * the Event sample is attached to it.
     */
    val EventCalendar = Calendar(
        calendarId = Calendar.defaultEventCalendarId,
        ownerUserId = null,
        calendarType = CalendarType.Event,
        name = "Events",
        color = "1d9bf0",
        visible = true,
        status = SyncStatus.active,
        created = "14.12.2025 21:21",
        edited = "14.12.2025 21:21",
        version = SyncSchema.Current.version,
        source = CalendarSource.Zentalin,
        isShared = false,
    )

    /**
     * Instance of a shared calendar.
     */
    val SharedCalendar = Calendar(
        calendarId = Calendar.defaultJobCalendarId,
        calendarType = CalendarType.Job,
        name = "Shared Job",
        ownerUserId = OwnerUserId("abc123"),
        color = "bababa",
        visible = true,
        status = SyncStatus.active,
        created = "14.12.2025 21:21",
        edited = "14.12.2025 21:21",
        version = SyncSchema.Current.version,
        source = CalendarSource.Zentalin,
        isShared = true,
    )

    /**
     * An Event-type entry whose template comes from the dummy template. The dummy is converted to
     * the domain Template and then reduced with reduceForEvent to the smaller TemplateForEvent
     * form. Both date and calendarDayCreated come from today's CalendarDay as a date integer,
     * computed when the object is first accessed. A preview shown on another day therefore renders
     * that day. It has no breaks and no notifications, and it uses the event abbreviation and
     * default event color constants.
     */
    val Event = Event(
        templateEvent = TemplateDummy().toDomain().reduceForEvent(),
        date = CalendarDay.fromDate(Date()).toDateInt(),
        calendarDayCreated = CalendarDay.fromDate(Date()).toDateInt(),
        calendar = EventCalendar,
        shadowUid = null,
        ownerUserId = null,
        eventType = EventType.Event,
        isShared = false,
        pushNotificationsScheduled = false,
        note = null,
        rotationUuid = null,
        breaks = listOf(),
        location = Location(
            address = "123 Preview Lane",
            addressAddition = "Tech City, 12345",
            latitude = -122.4194,
            longitude = 37.7749,
            radius = 0.0,
        ),
        abbreviation = Constants.ABBREVIATION_EVENT,
        color = Constants.COLOR_EVENT_DEFAULT,
        title = "Birthday",
        earnings = 5000.0,
        isBillable = false,
        notifications = listOf(),
        uuid = "preview-uuid-123456",
        cloudId = "",
        edited = true,
        spent = 3600.0,
        dateEvent = 0.0,
        dateEventCreated = 0.0,
        source = EventSource.Zentalin,
        isDeleted = false,
        sharedByOwner = null,
        originalEvent = null,
    )

    /**
     * Example shift event for previews.
     */
    val Shift = Event(
        date = CalendarDay.fromDate(Date()).toDateInt(),
        calendarDayCreated = CalendarDay.fromDate(Date()).toDateInt(),
        calendar = JobCalendar,
        shadowUid = null,
        ownerUserId = null,
        eventType = EventType.Shift,
        isShared = false,
        pushNotificationsScheduled = false,
        note = "This is a note for the preview event. It can contain details about the shift.",
        rotationUuid = null,
        breaks = listOf(
            Break(
                uuid = SuperId.uuidBase62(),
                durationOffset = 1200.0,
                duration = 3600.0,
                isLunch = false,
            ),
        ),
        location = Location(
            address = "123 Preview Lane",
            addressAddition = "Tech City, 12345",
            latitude = -122.4194,
            longitude = 37.7749,
            radius = 0.0,
        ),
        abbreviation = "MOR",
        color = ShiftColorPalette.allVibrantColors().first(),
        title = "Morning",
        earnings = 5000.0,
        isBillable = false,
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
        cloudId = "cloud-id-abcde",
        edited = true,
        spent = 3600.0,
        dateEvent = 0.0,
        dateEventCreated = 0.0,
        source = EventSource.Zentalin,
        isDeleted = false,
        templateEvent = TemplateForEvent(
            title = "Morning Shift Template",
            uuid = "template-uuid-67890",
            abbreviation = "MOR",
            color = ShiftColorPalette.allVibrantColors().first(),
            keepRotationSequence = false,
            calendarId = 1,
        ),
        sharedByOwner = null,
        originalEvent = null,
    )

    // For shared calendar
    val SharedShift = Event(
        date = CalendarDay.fromDate(Date()).toDateInt(),
        calendarDayCreated = CalendarDay.fromDate(Date()).toDateInt(),
        calendar = SharedCalendar,
        shadowUid = null,
        eventType = EventType.Shift,
        isShared = true,
        pushNotificationsScheduled = false,
        note = "This is a note for the preview event. It can contain details about the shift.",
        rotationUuid = null,
        breaks = listOf(),
        location = Location(
            address = "123 Preview Lane",
            addressAddition = "Tech City, 12345",
            latitude = -122.4194,
            longitude = 37.7749,
            radius = 0.0,
        ),
        abbreviation = "MOR",
        color = ShiftColorPalette.allVibrantColors().first(),
        title = "Morning",
        earnings = 5000.0,
        isBillable = false,
        notifications = listOf(),
        uuid = "preview-uuid-12345",
        cloudId = "cloud-id-abcde",
        edited = true,
        spent = 3600.0,
        dateEvent = 0.0,
        dateEventCreated = 0.0,
        source = EventSource.Zentalin,
        isDeleted = false,
        templateEvent = TemplateForEvent(
            title = "Morning Shift Template",
            uuid = "template-uuid-67890",
            abbreviation = "MOR",
            color = ShiftColorPalette.allVibrantColors().first(),
            keepRotationSequence = false,
            calendarId = 1,
        ),
        ownerUserId = SharedCalendar.ownerUserId,
        sharedByOwner = OwnerUser(
            uid = SharedCalendar.ownerUserId!!,
            name = "Shared User",
            color = Constants.COLORS_SHARED_CALENDARS[0],
            photoUrl = null,
        ),
        originalEvent = null,
    )

    /**
     * Example template for previews.
     */
    val Template = Template(
        uuid = UUID.randomUUID().toString(),
        cloudId = "cloud_id_123",
        calendar = createDummyCalendar().copy(name = "Dummy Calendar"),
        position = 0,
        keepRotationSequence = false,
        abbreviation = "MS",
        color = ShiftColorPalette.allVibrantColors().first(),
        title = "Morning Shift",
        spent = 4600.0,
        earnings = 8900.0,
        isBillable = false,
        isSynchronized = true,
        dateTemplate = 5.34789175E08,
        dateTemplateCreated = 2.39252524E08,
        pushNotificationsScheduled = false,
        isDeleted = false,
        ownerUserId = null,
        sharedByOwner = null,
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
            Break(uuid = UUID.randomUUID().toString(), durationOffset = 1200.0, duration = 3600.0, isLunch = false),
            Break(uuid = UUID.randomUUID().toString(), durationOffset = 5400.0, duration = 8000.0, isLunch = true),
        ),
        location = Location(
            address = "1600 Amphitheatre Parkway",
            addressAddition = "Mountain View, CA 94043",
            latitude = -122.084,
            longitude = 37.422,
            radius = 0.0,
        ),
    )

    /**
     * A single non-looping rotation with one day at position 1. That day lists exactly one shift,
     * Template's uuid. The uuid is a new random value on each run, but this read always matches
     * the Template instance above, because Template is initialized first.
     */
    val Rotation = Rotation(
        isRotationLooped = false,
        title = "Preview Rota",
        repeatRotation = 1,
        rotationStartingPoint = 0,
        rotationDay = listOf(RotationDay(rotationDay = "", shiftEvents = listOf(Template.uuid), day = 1)),
    )

    val AndroidCalendarState = AndroidCalendarsUiState.Calendars(
        hasPermission = false,
        localStorageCalendars = listOf(
            EventCalendar(id = "10", accountName = "My Calendar", name = "My Calendar", color = 0),
        ).map { it.toDomain() },
        googleCalendars = mapOf(
            "preview.one@mail.example" to
                listOf(
                    EventCalendar(id = "99", accountName = "Test Zentalin Google", name = "preview.one@mail.example", color = 0),
                    EventCalendar(id = "98", accountName = "Test Zentalin Google 2", name = "Test Zentalin Google 2", color = 0),
                ).map { it.toDomain() },
            "preview.two@mail.example" to
                listOf(
                    EventCalendar(id = "96", accountName = "Test Zentalin Google 3", name = "Test Zentalin Google 3", color = 0),
                    EventCalendar(id = "97", accountName = "Test Zentalin Google 4", name = "Test Zentalin Google 4", color = 0),
                ).map { it.toDomain() },
        ),
        xiaomiCalendars = mapOf(
            "Other account name" to
                listOf(
                    EventCalendar(id = "1000", accountName = "Xiaomi oder so", name = "Xiaomi oder so", color = 0),
                ).map { it.toDomain() },
        ),
        synchronizedCalendarIds = setOf("99"),
    )
}
