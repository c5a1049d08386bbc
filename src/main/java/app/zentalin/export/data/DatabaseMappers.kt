/*
 * Converts sync tasks and sync mappings between Room table rows and domain objects, copying every
 * field one to one.
 */
package app.zentalin.export.data

import app.zentalin.export.domain.CalendarSyncTask
import app.zentalin.export.domain.CalenderSyncMapping

/**
 * The domain id is private, so the caller supplies the row id; passing 0 lets Room generate one on
 * insert.
 */
fun CalendarSyncTask.toData(id: Long) = CalendarSyncTaskTable(
    id = id,
    calendarEntryUuid = calendarEntryUuid,
    created = created
)

fun CalendarSyncTaskTable.toDomain() = CalendarSyncTask(
    id = id,
    calendarEntryUuid = calendarEntryUuid,
    created = created
)

/**
 * Same pattern as the task mapper: the id comes from the caller because CalenderSyncMapping keeps
 * its id private.
 */
fun CalenderSyncMapping.toData(id: Long) = CalendarSyncMappingTable(
    id = id,
    calendarEntryUuid = calendarEntryUuid,
    calendarEntryTitle = calendarEntryTitle,
    calendarEntryCalendarName = calendarEntryCalendarName,
    calendarEntryStartTime = calendarEntryStartTime,
    calendarEntryEndTime = calendarEntryEndTime,
    calendarEntryDate = calendarEntryDate,
    calendarEntryAllDay = calendarEntryAllDay
)

fun CalendarSyncMappingTable.toDomain() = CalenderSyncMapping(
    id = id,
    calendarEntryUuid = calendarEntryUuid,
    calendarEntryTitle = calendarEntryTitle,
    calendarEntryCalendarName = calendarEntryCalendarName,
    calendarEntryStartTime = calendarEntryStartTime,
    calendarEntryEndTime = calendarEntryEndTime,
    calendarEntryDate = calendarEntryDate,
    calendarEntryAllDay = calendarEntryAllDay
)
