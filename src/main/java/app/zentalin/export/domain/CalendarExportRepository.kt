package app.zentalin.export.domain

import app.zentalin.event.domain.models.Event

/**
 * Every call returns a Pair: the result first, then a Boolean reported alongside it. Finds and
 * creates may give a null result.
 */
interface CalendarExportRepository {
    suspend fun findNextCalendarSyncTask(): Pair<CalendarSyncTask?, Boolean>
    suspend fun findPendingCalendarSyncTasks(): Pair<List<CalendarSyncTask>?, Boolean>
    suspend fun createCalendarSyncTasks(eventUuids: List<String>): Pair<CalendarSyncTask?, Boolean>
    suspend fun deleteCalenderSyncTask(task: CalendarSyncTask): Pair<Boolean, Boolean>

    suspend fun findSyncMappingByUuid(uuid: String): Pair<CalenderSyncMapping?, Boolean>
    suspend fun createSyncMapping(event: Event, calendarTitle: String): Pair<CalenderSyncMapping?, Boolean>
    suspend fun updateSyncMapping(mapping: CalenderSyncMapping, event: Event, calendarTitle: String): Pair<CalenderSyncMapping?, Boolean>
    suspend fun deleteSyncMapping(mapping: CalenderSyncMapping): Pair<Boolean, Boolean>
    /**
     * Takes event uuids and answers with a nullable set of uuids.
     */
    suspend fun deleteSyncMappingsForEventUUIDs(uuids: Set<String>): Pair<Set<String>?, Boolean>

    suspend fun findMappingsWithCalendarEventId(): Pair<List<CalenderSyncMapping>?, Boolean>
}
