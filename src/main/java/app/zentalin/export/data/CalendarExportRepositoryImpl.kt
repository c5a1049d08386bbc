/*
 * Stores the links between app events and exported calendar entries, along with a queue of
 * calendar sync tasks, by converting domain objects to and from DAO rows. Every lookup goes by the
 * event uuid. Before an update or delete, the stored row is fetched first, because toData needs
 * that row's id as an argument. Sync tasks are created inside one transaction through the injected
 * WithTransaction.
 */
package app.zentalin.export.data

import app.zentalin.common.data.WithTransaction
import app.zentalin.event.domain.models.Event
import app.zentalin.export.domain.CalendarExportRepository
import app.zentalin.export.domain.CalendarSyncTask
import app.zentalin.export.domain.CalenderSyncMapping
import java.util.Date

class CalendarExportRepositoryImpl(
    internal val calendarExportDao: CalendarExportDao,
    private val withTransaction: WithTransaction
) : CalendarExportRepository {

    /**
     * Copies the event's uuid, title, times, date and all-day flag into a new mapping and inserts
     * it with id 0L. It then reads the mapping back by uuid, and if that read returns null, the
     * locally built entry is returned unchanged.
     */
    override suspend fun createSyncMapping(
        event: Event,
        calendarTitle: String?
    ): CalenderSyncMapping {
        var entry = CalenderSyncMapping(
            calendarEntryUuid = event.uuid,
            calendarEntryTitle = event.title,
            calendarEntryCalendarName = calendarTitle,
            calendarEntryStartTime = event.startTime,
            calendarEntryEndTime = event.endTime,
            calendarEntryDate = event.date,
            calendarEntryAllDay = event.allDay,
        )
        calendarExportDao.insertMapping(
            entry.toData(id = 0L)
        )
        // Prefer the stored row (with its generated id) over the unsaved entry
        this.calendarExportDao.findSyncMappingByUuid(entry.calendarEntryUuid)?.toDomain()?.let {
            entry = it
        }
        return entry
    }

    override suspend fun updateSyncMapping(
        mapping: CalenderSyncMapping,
        event: Event,
        calendarTitle: String?
    ) {
        // The stored row supplies only its id. The event fields and calendar name are overwritten,
        // while the uuid and any other fields come from the passed mapping.
        calendarExportDao.findSyncMappingByUuidRequired(mapping.calendarEntryUuid).let {
            mapping.copy(
                calendarEntryTitle = event.title,
                calendarEntryCalendarName = calendarTitle,
                calendarEntryStartTime = event.startTime,
                calendarEntryEndTime = event.endTime,
                calendarEntryDate = event.date,
                calendarEntryAllDay = event.allDay,
            ).toData(
                id = it.id
            ).let { data ->
                calendarExportDao.updateMapping(data)
            }
        }
    }

    override suspend fun findSyncMappingByUuid(uuid: String): CalenderSyncMapping? {
        return calendarExportDao.findSyncMappingByUuid(uuid)?.toDomain()
    }

    override suspend fun deleteSyncMapping(mapping: CalenderSyncMapping) {
        // The row is written with the passed mapping's fields but the stored row's id, so the DAO
        // receives the row that is already saved under that uuid.
        calendarExportDao.findSyncMappingByUuidRequired(mapping.calendarEntryUuid).let {
            mapping.toData(
                id = it.id
            ).let {
                calendarExportDao.deleteSyncMapping(it)
            }
        }
    }

    override suspend fun deleteSyncMappingsForEventUUIDs(uuids: Set<String>) {
        calendarExportDao.deleteSyncMappingsForEventUUIDs(uuids)
    }

    override suspend fun findPendingCalendarSyncTasks(): List<CalendarSyncTask> {
        return calendarExportDao.findPendingSyncTasks().map { it.toDomain() }
    }

    /**
     * Converts every row that findMappings returns, so any filtering happens in that DAO query.
     */
    override suspend fun findMappingsWithCalendarEventId(): List<CalenderSyncMapping> {
        return calendarExportDao.findMappings().map { it.toDomain() }
    }

    override suspend fun findNextCalendarSyncTask(): CalendarSyncTask? {
        // Returns null when the DAO finds no next task.
        return calendarExportDao.findNextSyncTask()?.toDomain()
    }

    override suspend fun deleteCalenderSyncTask(task: CalendarSyncTask) {
        // Follows the same pattern as deleteSyncMapping: the row id is looked up by the task's
        // uuid before conversion.
        calendarExportDao.findSyncTaskByUuidRequired(task.calendarEntryUuid).let {
            task.toData(
                id = it.id
            ).let {
                calendarExportDao.deleteCalenderSyncTask(it)
            }
        }
    }

    override suspend fun createCalendarSyncTasks(eventUuids: List<String>) {
        // Each uuid becomes a task stamped with the current time and id 0L, and all of them go to
        // the DAO in a single insertOrReplaceSyncTasks call. An empty list still makes that call,
        // with an empty list.
        withTransaction {
            eventUuids.map { eventUUID ->
                CalendarSyncTask(
                    calendarEntryUuid = eventUUID,
                    created = Date()
                )
            }.map {
                it.toData(id = 0L)
            }.let {
                calendarExportDao.insertOrReplaceSyncTasks(it)
            }
        }
    }

}
