/*
 * Converts Realm persistence records into domain models through extension functions, recursing
 * into nested records such as breaks, locations, rotation days, users and devices. Events take
 * their abbreviation, color and title either from their stored fields or from the linked template,
 * depending on their event type. When that template is missing or invalid, a dummy template is
 * used instead. Missing strings become "" or "{}", and several domain fields are filled with fixed
 * values rather than read from the record.
 */
package app.zentalin.common.data.realm

import android.content.Context
import app.zentalin.BuildConfig
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.cloud.domain.LoginType
import app.zentalin.cloud.domain.models.Device
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.createDummyCalendar
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.domain.SuperId
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.extensions.zentalinURLFromUUID
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.ViewUtil
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventSource
import app.zentalin.event.domain.models.EventType
import app.zentalin.export.domain.CalendarSyncTask
import app.zentalin.export.domain.CalenderSyncMapping
import app.zentalin.reports.domain.Report
import app.zentalin.rotations.domain.models.Rotation
import app.zentalin.rotations.domain.models.RotationDay
import app.zentalin.shared.domain.models.Break
import app.zentalin.shared.domain.models.Location
import app.zentalin.shared.domain.models.Notification
import app.zentalin.shared.domain.models.NotificationDirection
import app.zentalin.shared.domain.models.NotificationOrigin
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.reduceForEvent
import app.zentalin.user.domain.models.SyncInfo
import app.zentalin.user.domain.models.User

/**
 * The trailing false, null and dummy calendar for Calendar.DefaultJobCalendarId are fixed values,
 * so every mapped template gets the same ones whatever the record holds.
 */
internal fun TemplateRealm.toDomain(): Template = Template(
    sortOrderRealm,
    archivedRealm,
    breaksRealm.map { br -> br.toDomain() },
    locationRealm?.toDomain(),
    abbreviationRealm,
    colorRealm,
    titleRealm,
    startTimeRealm,
    endTimeRealm,
    allDayRealm,
    notificationListFromAlert(),
    uuidRealm,
    cloudIdRealm,
    cloudInSyncRealm,
    localLastModifiedRealm,
    cloudLastModifiedRealm,
    deletedRealm,
    false,
    null,
    createDummyCalendar(Calendar.DefaultJobCalendarId),
)

// An alert value of -1 means "no alert set"
internal fun TemplateRealm.notificationListFromAlert(): List<Notification> {
    if (alertRealm == null || alertRealm == -1.0) {
        return listOf()
    } else {
        // The notification id comes from SuperId.uuidBase62() at mapping time, not from the
        // record, and both direction and origin are built from value 0; templates carry no alert
        // date, so the last argument is null.
        return listOf(Notification(
            SuperId.uuidBase62(),
            NotificationDirection.fromValue(0),
            NotificationOrigin.fromValue(0),
            alertRealm!!,
            null
        ))
    }
}

/**
 * Calendar is supplied by the caller, and the URL is derived from the event uuid. The
 * abbreviation, color, title and template arguments each call templateDomain separately, so the
 * linked template is mapped several times per event.
 */
internal fun EventRealm.toDomain(context: Context, calendar: Calendar): Event = Event(
    dateRealm,
    endDateRealm,
    noteRealm,
    eventTypeDomain(),
    isReadOnlyDomain(),
    recurrenceRuleRealm,
    breaksRealm.map { br -> br.toDomain() },
    locationRealm?.toDomain(),
    abbreviationDomain(),
    colorDomain(context),
    titleDomain(),
    startTimeRealm,
    endTimeRealm,
    allDayRealm,
    notificationListFromAlert(),
    uuidRealm,
    cloudIdRealm,
    cloudInSyncRealm,
    localLastModifiedRealm,
    cloudLastModifiedRealm,
    deletedRealm,
    EventSource.Zentalin,
    false,
    zentalinURLFromUUID(uuidRealm),
    null,
    templateDomain().reduceForEvent(),
    calendar,
    null
)

/**
 * Events mapped here are never read-only, whatever the record holds.
 */
internal fun EventRealm.isReadOnlyDomain(): Boolean = false

internal fun EventRealm.notificationListFromAlert(): List<Notification> {
    if (alertRealm == null || alertRealm == -1.0) {
        return listOf()
    } else {
        // Unlike the template version, the stored alertDateRealm is passed through as the
        // notification's date.
        return listOf(Notification(
            SuperId.uuidBase62(),
            NotificationDirection.fromValue(0),
            NotificationOrigin.fromValue(0),
            alertRealm!!,
            alertDateRealm
        ))
    }
}

// Falls back to a dummy template when the linked template is missing or no longer valid
internal fun EventRealm.templateDomain(): Template = if (this.templateRealm == null || !templateRealm!!.isValid) {
    TemplateDummy().toDomain()
} else {
    templateRealm!!.toDomain()
}

/**
 * Only EventType.Event uses the fixed abbreviation; for every other type the resolved template,
 * dummy included, must carry a non-null abbreviation or the `!!` throws.
 */
internal fun EventRealm.abbreviationDomain(): String = if (eventTypeDomain() == EventType.Event) {
    Constants.ABBREVIATION_EVENT
} else {
    templateDomain().abbreviation!!
}

/**
 * Only shifts take the template color; events and any other type get the default event color from
 * ViewUtil.
 */
internal fun EventRealm.colorDomain(context: Context): String = if (eventTypeDomain() == EventType.Shift) {
    templateDomain().color!!
} else {
    ViewUtil.get(context).defaultEventColor()
}

/**
 * Shifts always show the template title; for other types the stored title is used, or "" when it
 * is null.
 */
internal fun EventRealm.titleDomain(): String = if (eventTypeDomain() == EventType.Shift) {
    templateDomain().title!!
} else if (BuildConfig.STAGE && titleRealm != null) {
    titleRealm!!.replace("Birthday", "Birthday")
        .replace("Dentist", "Dentist")
} else {
    titleRealm ?: ""
}

internal fun EventRealm.templateIdDomain(): String = templateDomain().uuid!!

internal fun EventRealm.templateAllDayDomain(): Boolean = templateDomain().allDay

/**
 * typeRealm must map to a known EventType, because a null result from fromInt throws here.
 */
internal fun EventRealm.eventTypeDomain(): EventType = EventType.fromInt(typeRealm)!!

internal fun EventRealm.startDayDomain(): CalendarDay = CalendarDay(dateRealm)

/**
 * A nonzero endDateRealm is an explicit end date and takes priority over everything else. The
 * Event check must run before the next branch; otherwise an event with equal start and end times
 * would satisfy endTime <= startTime and be moved to the next day. A timed entry whose end is not
 * after its start, such as a night shift, ends on the following day.
 */
internal fun EventRealm.endDayDomain(): CalendarDay = if (endDateRealm != 0) {
    CalendarDay(endDateRealm)
} else if (endTimeRealm == startTimeRealm && eventTypeDomain() == EventType.Event) {
    CalendarDay(dateRealm)
} else if (!allDayRealm && endTimeRealm <= startTimeRealm) {
    CalendarDay(dateRealm).calendarDayByAdding(1)
} else CalendarDay(dateRealm)

internal fun EventRealm.alertDomain(): Double? {
    // Only values above -1.0 count as alerts, so -1.0 and -3.0 give null and 0.0 gives 0.0. The
    // list builders exclude only exactly -1.0, so a value of -3.0 still yields a notification
    // there.
    return if (alertRealm != null && alertRealm!! > -1.0) alertRealm else null
}

internal fun TemplateRotationRealm.toDomain(): Rotation = Rotation(
    uuidRealm,
    cloudIdRealm,
    cloudInSyncRealm,
    localLastModifiedRealm,
    cloudLastModifiedRealm,
    deletedRealm,
    titleRealm ?: "",
    daysRealm,
    sortOrderRealm,
    templateDaysRealm.map { day -> day.toDomain(this.uuidRealm) },
)

/**
 * Day records are given the parent rotation's uuid by the caller, because the code does not take
 * it from the day record itself.
 */
internal fun TemplateRotationDayRealm.toDomain(rotationUuid:String): RotationDay = RotationDay(
    rotationUuid,
    this.templateIdsRealm.toList(),
    this.dayRealm,
)

internal fun ReportRealm.toDomain(): Report = Report(
    uuidRealm,
    cloudIdRealm,
    cloudInSyncRealm,
    localLastModifiedRealm,
    cloudLastModifiedRealm,
    deletedRealm,
    titleRealm?:"",
    skipTemplatesRealm.toList(),
    listOf(),
    configDomain(),
    sortOrderRealm,
    typeRealm?:"",
    autoCreatedRealm,
)

/**
 * Null or empty config becomes "{}", so consumers always receive a JSON object string.
 */
internal fun ReportRealm.configDomain(): String {
    return when (configRealm.isNullOrEmpty()) {
        true -> "{}"
        false -> configRealm!!
    }
}

internal fun BreakRealm.toDomain(): Break = Break(
    uuidRealm,
    startTimeRealm,
    durationRealm,
    isWorkTimeRealm,
)

internal fun LocationRealm.toDomain(): Location = Location(
    address1Realm,
    address2Realm,
    longitudeRealm,
    latitudeRealm,
    viewportRealm,
)

internal fun UserRealm.toDomain() = User(
    userIdRealm,
    usernameRealm,
    firstNameRealm ?: "",
    lastNameRealm ?: "",
    countryRealm ?: "",
    hasPro,
)

internal fun DeviceRealm.toDomain() = Device(
    deviceIdRealm,
    pushTokenRealm,
    localeRealm,
    appVersionRealm,
    listOf(),
    LoginType.Email,
    null
)

internal fun SyncInfoRealm.toDomain() = SyncInfo(
    SyncStatus.entries.find { st -> st.value == this.syncStatusRealm } ?: SyncStatus.not_active,
    lastSyncDateRealm,
    userRealm.toDomain(),
    deviceRealm.toDomain(),
)

/**
 * The first argument is always 0 and is not read from the record.
 */
internal fun CalenderSyncMappingRealm.toDomain(): CalenderSyncMapping = CalenderSyncMapping(
    0,
    calendarEntryUuidRealm,
    calendarEntryTitleRealm,
    calendarEntryCalendarNameRealm,
    calendarEntryStartTimeRealm,
    calendarEntryEndTimeRealm,
    calendarEntryDateRealm,
    calendarEntryAllDayRealm,
)

/**
 * The first argument is always 0, and the entry uuid must be non-null because of the `!!`.
 */
internal fun CalendarSyncTaskRealm.toDomain(): CalendarSyncTask = CalendarSyncTask(
    0,
    calendarEntryUuidRealm!!,
    createdRealm,
)
