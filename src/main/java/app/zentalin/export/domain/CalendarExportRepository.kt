/*
 * Declares suspending storage operations for calendar export: a queue of sync tasks created from
 * event UUIDs, and sync mappings that link an event to an optional calendar title.
 */
package app.zentalin.export.domain

import app.zentalin.event.domain.models.Event

/**
 * Finds may give a null result.
 */
interface CalendarExportRepository {
    suspend fun findNextCalendarSyncTask(): CalendarSyncTask?
    suspend fun findPendingCalendarSyncTasks(): List<CalendarSyncTask>
    suspend fun createCalendarSyncTasks(eventUuids: List<String>)
    suspend fun deleteCalenderSyncTask(task: CalendarSyncTask)

    suspend fun findSyncMappingByUuid(uuid: String): CalenderSyncMapping?
    suspend fun createSyncMapping(event: Event, calendarTitle: String?): CalenderSyncMapping
    suspend fun updateSyncMapping(mapping: CalenderSyncMapping, event: Event, calendarTitle: String?)
    suspend fun deleteSyncMapping(mapping: CalenderSyncMapping)
    /**
     * Removes mappings in bulk by event UUID; taking a Set means each UUID is passed only once.
     */
    suspend fun deleteSyncMappingsForEventUUIDs(uuids: Set<String>)

    suspend fun findMappingsWithCalendarEventId(): List<CalenderSyncMapping>
}
