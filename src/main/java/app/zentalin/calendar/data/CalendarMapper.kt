/*
 * Converts calendars between the domain model, cloud JSON payloads, stored table rows and device
 * event calendars. Outgoing cloud data goes from Calendar to CalendarJson. Incoming JSON becomes
 * CalendarCloudUpdate values, either for one calendar with an owner given by the caller or for
 * every calendar in an owner's shared list. Stored rows convert both ways through CalendarTable,
 * and integer type codes pass through type.value on the way out and CalendarType.fromValue on the
 * way in.
 */
package app.zentalin.calendar.data

import app.zentalin.calendar.data.api.CalendarJson
import app.zentalin.calendar.data.api.OwnerWithSharedCalendarsJson
import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarCloudUpdate
import app.zentalin.calendar.domain.models.CalendarSource
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.OwnerUser
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.calendar.domain.models.OwnerWithCalendarUpdates
import app.zentalin.cloud.data.rest.SyncSchema
import app.zentalin.cloud.data.rest.cloudLastModified
import app.zentalin.cloud.data.rest.localLastModified
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.data.realm.EventCalendar
import kotlin.text.toHexString

/**
 * Only the fields the cloud payload carries are sent, so owner, selection, sync status and the
 * local and cloud timestamps are not sent, and updatedAt goes out as null.
 */
fun Calendar.toJson(): CalendarJson {
    return CalendarJson(
        uuid = calendarId.value,
        name = name,
        type = type.value,
        color = color,
        reSyncDate = reSyncDate,
        deleted = deleted,
        updatedAt = null,
    )
}

/**
 * Each calendar in the list gets the owner's ownerUserId, so every update built here has an owner,
 * and a stored row with that owner reads back as read-only.
 */
fun OwnerWithSharedCalendarsJson.toDomainUpdate(): OwnerWithCalendarUpdates {
    return OwnerWithCalendarUpdates(
        owner = OwnerUser(userId = ownerUserId, name = name, color = color),
        calendars = calendars.map { calendarJson ->
            CalendarCloudUpdate(
                calendarId = CalendarId(calendarJson.uuid),
                ownerUserId = ownerUserId,
                name = calendarJson.name,
                type = CalendarType.fromValue(calendarJson.type),
                color = calendarJson.color,
                reSyncDate = calendarJson.reSyncDate,
                cloudLastModified = calendarJson.cloudLastModified(),
                localLastModified = calendarJson.localLastModified(),
            )
        }
    )
}

/**
 * Builds the same update as the per-calendar step above, but the owner comes from the caller, and
 * passing null gives an update with no owner.
 */
fun CalendarJson.toDomainUpdate(ownerUserId: OwnerUserId?): CalendarCloudUpdate {
    return CalendarCloudUpdate(
        calendarId = CalendarId(uuid),
        ownerUserId = ownerUserId,
        name = name,
        type = CalendarType.fromValue(type),
        color = color,
        reSyncDate = reSyncDate,
        cloudLastModified = cloudLastModified(),
        localLastModified = localLastModified(),
    )
}

/**
 * Source is always Zentalin for stored rows. A calendar counts as read-only exactly when it has
 * an owner, so readOnly is derived on read rather than stored.
 */
fun CalendarTable.toDomain(): Calendar {
    return Calendar(
        calendarId = calendarId,
        ownerUserId = ownerUserId,
        name = name,
        type = type,
        color = color,
        selected = selected,
        syncStatus = syncStatus,
        lastSyncDate = lastSyncDate,
        reSyncDate = reSyncDate,
        lastSyncSchemaVersion = lastSyncSchemaVersion,
        source = CalendarSource.Zentalin,
        readOnly = ownerUserId != null,
        cloudId = cloudId,
        cloudInSync = cloudInSync,
        localLastModified = localLastModified,
        cloudLastModified = cloudLastModified,
        deleted = deleted,
    )
}

fun Calendar.toTable(id: Long): CalendarTable {
    return CalendarTable(
        id = id,
        syncStatus = syncStatus,
        lastSyncDate = lastSyncDate,
        name = name,
        type = type,
        color = color,
        ownerUserId = ownerUserId,
        selected = selected,
        reSyncDate = reSyncDate,
        lastSyncSchemaVersion = lastSyncSchemaVersion,
        cloudId = cloudId,
        calendarId = calendarId,
        cloudInSync = cloudInSync,
        localLastModified = localLastModified,
        cloudLastModified = cloudLastModified,
        deleted = deleted,
    )
}

/**
 * Device calendars are never cloud-synced. They start unselected with sync inactive, and read-only
 * ones stay read-only.
 */
@OptIn(ExperimentalStdlibApi::class)
fun EventCalendar.toDomain(): Calendar {
    // Fields not named here, such as cloudId and the sync timestamps, take the Calendar
    // constructor's defaults. The color becomes its hexadecimal text form, which needs the opt-in
    // above.
    return Calendar(
        calendarId = CalendarId(id),
        ownerUserId = null,
        name = name,
        type = CalendarType.Event,
        color = color.toHexString(),
        selected = false,
        syncStatus = SyncStatus.not_active,
        lastSyncDate = null,
        reSyncDate = null,
        lastSyncSchemaVersion = SyncSchema.Current.version,
        source = CalendarSource.AndroidCalendar(accountType, accountName),
        readOnly = readOnly,
    )
}
