package app.zentalin.cloud.domain

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarCloudUpdate
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.calendar.domain.models.OwnerWithCalendarUpdates
import app.zentalin.cloud.domain.models.LoginConflictData
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.event.domain.models.Event
import app.zentalin.reports.domain.Report
import app.zentalin.rotations.domain.models.Rotation
import app.zentalin.templates.domain.Template
import kotlinx.coroutines.flow.Flow

/**
 * Contract between cloud sync and local storage. Every member except
 * observeHasPendingCloudSyncChanges suspends, so callers need a coroutine.
 */
interface CloudSyncRepository {
    suspend fun checkLocalData(): LoginConflictData
    suspend fun createFromCloud(
        ownerUserId: OwnerUserId?,
        calendarId: CalendarId,
        events: List<Event>?,
        templates: List<Template>?,
        rotations: List<Rotation>?,
        reports: List<Report>?,
        isInitialSync: Boolean,
    )
    suspend fun deleteCloudSyncData()
    suspend fun deleteLocalData()

    /** Finds all locally cached shared calendars across all owners (for global pull). */
    suspend fun findAllSharedCalendarsForSyncPull(): List<Calendar>

    /**
     * Finds shared calendars for sync-only pull, filtered to the given [ownerIds].
     */
    suspend fun findSharedCalendarsForSyncPull(ownerIds: Set<OwnerUserId>): List<Calendar>

    suspend fun findCalendarForPush(): List<Calendar>
    suspend fun findEventsForPush(): List<Event>
    suspend fun findReportsForPush(): List<Report>
    suspend fun findRotationsForPush(): List<Rotation>
    suspend fun findTemplatesForPush(): List<Template>
    suspend fun markDataAsPotentiallyOnServer()
    /**
     * The only non-suspending member: results arrive by collecting the returned Flow, not by
     * calling this again.
     */
    fun observeHasPendingCloudSyncChanges(): Flow<Boolean>
    /**
     * Default and non-default calendars are prepared by two separate calls that take the same
     * cloudId and cloudInSync values.
     */
    suspend fun prepareDefaultCalendarsForLogin(
        cloudId: String,
        cloudInSync: Boolean,
    )

    suspend fun prepareNonDefaultCalendarsForLogin(
        cloudId: String,
        cloudInSync: Boolean,
    )

    /**
     * Replaces all non-shared calendars in Room with cloud data.
     *
     * @param calendars The list of calendars from the cloud response.
     * @return The list of local calendars after replacement.
     */
    suspend fun replaceCalendarsFromCloud(calendars: List<CalendarCloudUpdate>): List<Calendar>

    /**
     * Replaces all shared calendars in Room with data from the cloud,
     * organized by owner user.
     *
     * @param ownersWithCalendars List of owners with their shared calendars.
     * @return The list of local calendars after replacement.
     */
    suspend fun replaceSharedCalendarsFromCloud(ownersWithCalendars: List<OwnerWithCalendarUpdates>): List<Calendar>
    /**
     * The ID lists are grouped by entity type, and modificationIds is supplied alongside them. The
     * delete and potentially-on-server variants take the same five lists without it.
     */
    suspend fun updateAfterCloudCreateOrUpdate(
        eventIds: List<String>,
        templateIds: List<String>,
        rotationIds: List<String>,
        reportIds: List<String>,
        calendarIds: List<String>,
        modificationIds: Map<String, Double>,
    )

    suspend fun updateAfterCloudDelete(
        eventIds: List<String>,
        templateIds: List<String>,
        rotationIds: List<String>,
        reportIds: List<String>,
        calendarIds: List<String>,
    )

    suspend fun updateAsPotentiallyCloudOnServer(
        eventIds: List<String>,
        templateIds: List<String>,
        rotationIds: List<String>,
        reportIds: List<String>,
        calendarIds: List<String>,
    )

    /**
     * lastSync is passed as a String, so callers must format the time before calling.
     */
    suspend fun updateCalendarAfterSync(
        ownerUserId: OwnerUserId?,
        calendarId: CalendarId,
        syncStatus: SyncStatus,
        lastSync: String?,
    )

    suspend fun updateSyncStatusForAllCalendars(syncStatus: SyncStatus)
}
