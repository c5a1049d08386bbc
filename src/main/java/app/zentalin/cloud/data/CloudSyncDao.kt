/*
 * Gathers the SQL behind cloud sync for five tables: template, event, rotation, report and
 * calendar. Each table uses a cloudId column for its server copy and a cloudInSync flag, where 0
 * means the row still has to be sent. The find methods read rows to upload, the set and mark
 * methods record results, and observeHasPendingCloudSyncChanges watches the flag. The
 * removeCloudSync and reset methods clear that state, and calendars also carry syncStatus,
 * lastSyncDate and the schema version of their last sync.
 */
package app.zentalin.cloud.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery

import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.cloud.data.rest.SyncSchema
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.event.data.db.EventWithRelations
import app.zentalin.reports.data.db.ReportTable
import app.zentalin.rotations.data.db.RotationWithDays
import app.zentalin.templates.data.db.TemplateWithRelations

import kotlinx.coroutines.flow.Flow

@Dao
abstract class CloudSyncDao {
    /**
     * Runs a caller-built statement and returns Room's integer result, and because it is protected
     * only subclasses can reach it.
     */
    @RawQuery
    protected abstract suspend fun execRawQuery(query: SupportSQLiteQuery): Int

    /**
     * Drops the link to the server copy and flags every template as unsent, and the four methods
     * below do the same for the other tables.
     */
    @Query("UPDATE template SET cloudId = NULL, cloudInSync = 0")
    abstract suspend fun removeCloudSyncFromTemplates()

    @Query("UPDATE event SET cloudId = NULL, cloudInSync = 0")
    abstract suspend fun removeCloudSyncFromEvents()

    @Query("UPDATE rotation SET cloudId = NULL, cloudInSync = 0")
    abstract suspend fun removeCloudSyncFromRotations()

    @Query("UPDATE report SET cloudId = NULL, cloudInSync = 0")
    abstract suspend fun removeCloudSyncFromReports()

    @Query("UPDATE calendar SET cloudId = NULL, cloudInSync = 0")
    abstract suspend fun removeCloudSyncFromCalendars()

    /**
     * Sets every calendar back to the given status, by default not_active, and clears the record
     * of when it was last synced.
     */
    @Query("UPDATE calendar SET syncStatus = :notActive, lastSyncDate = NULL")
    abstract suspend fun resetSyncStatusAndLastSyncDate(notActive: SyncStatus = SyncStatus.not_active)

    @Transaction
    @Query("SELECT * FROM template;")
    abstract suspend fun findTemplatesForSync(): List<TemplateWithRelations>

    @Transaction
    @Query("SELECT * FROM event;")
    abstract suspend fun findEventsForSync(): List<EventWithRelations>

    @Transaction
    @Query("SELECT * FROM rotation;")
    abstract suspend fun findRotationsForSync(): List<RotationWithDays>

    @Query("SELECT * FROM report;")
    abstract suspend fun findReportsForSync(): List<ReportTable>

    /**
     * Runs the same query as getCalendars() below, and both return every calendar row, including
     * rows with deleted set.
     */
    @Query("SELECT * FROM calendar;")
    abstract suspend fun findCalendarsForSync(): List<CalendarTable>

    @Query("SELECT * FROM calendar;")
    abstract suspend fun getCalendars(): List<CalendarTable>

    @Query("UPDATE calendar SET syncStatus = :syncStatus;")
    abstract suspend fun updateSyncStatusForAllCalendars(syncStatus: SyncStatus)

    /**
     * IS is used instead of = so that a null ownerUserId matches rows whose owner is NULL, which =
     * would never do.
     */
    @Query("SELECT * FROM calendar where ownerUserId IS :ownerUserId")
    abstract suspend fun getCalendars(ownerUserId: OwnerUserId?): List<CalendarTable>

    @Query("SELECT * FROM calendar WHERE ownerUserId IS NOT NULL")
    abstract suspend fun getSharedCalendarsForPull(
        ): List<CalendarTable>

    /**
     * An empty set gives IN (), which matches no row, so the result is empty.
     */
    @Query("SELECT * FROM calendar WHERE ownerUserId IN (:ownerIds)")
    abstract suspend fun getSharedCalendarsForPull(
        ownerIds: Set<OwnerUserId>
    ): List<CalendarTable>

    /**
     * Returns the new row id, or -1 when the insert is ignored because of a conflict.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertCalendar(calendar: CalendarTable): Long

    @Update(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun updateCalendar(calendar: CalendarTable)

    /**
     * The row must match both the owner and the id, where a null owner matches only rows without
     * an owner, and the schema version defaults to SyncSchema.Current.version.
     */
    @Query(
        "UPDATE calendar SET syncStatus = :syncStatus, " +
            "lastSyncDate = :lastSync, lastSyncSchemaVersion = :currentSyncSchemaVersion WHERE ownerUserId IS :ownerUserId AND id = :calendarId"
    )
    abstract suspend fun updateCalendarAfterSync(
        ownerUserId: OwnerUserId?,
        calendarId: CalendarId,
        syncStatus: SyncStatus,
        lastSync: String?,
        currentSyncSchemaVersion: Int = SyncSchema.Current.version
    )

    @Query("UPDATE calendar SET cloudInSync = :isCloudInSync WHERE id = :calendarId")
    abstract suspend fun updateCalendarSetCloudInSync(calendarId: CalendarId, isCloudInSync: Boolean)

    @Query("UPDATE calendar SET cloudId = :cloudId WHERE id = :calendarId")
    abstract suspend fun updateCalendarSetCloudId(calendarId: CalendarId, cloudId: String?)

    /**
     * Returns null when no template has this id, and the four queries below do the same for the
     * other tables.
     */
    @Query("SELECT localLastModified FROM template WHERE id = :uuid")
    abstract suspend fun getTemplateLocalLastModified(uuid: String): Double?

    @Query("SELECT localLastModified FROM event WHERE id = :uuid")
    abstract suspend fun getEventLocalLastModified(uuid: String): Double?

    @Query("SELECT localLastModified FROM rotation WHERE id = :uuid")
    abstract suspend fun getRotationLocalLastModified(uuid: String): Double?

    @Query("SELECT localLastModified FROM report WHERE id = :uuid")
    abstract suspend fun getReportLocalLastModified(uuid: String): Double?

    @Query("SELECT localLastModified FROM calendar WHERE id = :calendarId")
    abstract suspend fun getCalendarLocalLastModified(calendarId: CalendarId): Double?

    @Transaction
    @Query("UPDATE template SET cloudId = :cloudId WHERE id = :uuid")
    abstract suspend fun updateTemplateSetCloudId(uuid: String, cloudId: String?)

    @Transaction
    @Query("UPDATE template SET cloudInSync = :isCloudInSync WHERE id = :uuid")
    abstract suspend fun updateTemplateSetCloudInSync(uuid: String, isCloudInSync: Boolean)

    /**
     * Listed ids get cloudInSync 0 and all others get 1. With uuids [a] and rows a and b, a
     * becomes 0 and b becomes 1, and an empty list sets every row to 1.
     */
    @Transaction
    @Query("UPDATE template SET cloudInSync = CASE WHEN id IN (:uuids) THEN 0 ELSE 1 END")
    abstract suspend fun updateTemplatesAsPotentiallyOnServer(uuids: List<String>)

    /**
     * Flags every template as unsent without looking at ids.
     */
    @Transaction
    @Query("UPDATE template SET cloudInSync = 0")
    abstract suspend fun markTemplatesAsPotentiallyOnServer()

    @Transaction
    @Query("UPDATE event SET cloudId = :cloudId WHERE id = :uuid")
    abstract suspend fun updateEventSetCloudId(uuid: String, cloudId: String?)

    @Transaction
    @Query("UPDATE event SET cloudInSync = :isCloudInSync WHERE id = :uuid")
    abstract suspend fun updateEventSetCloudInSync(uuid: String, isCloudInSync: Boolean)

    @Transaction
    @Query("UPDATE event SET cloudInSync = CASE WHEN id IN (:uuids) THEN 0 ELSE 1 END")
    abstract suspend fun updateEventsAsPotentiallyOnServer(uuids: List<String>)

    @Transaction
    @Query("UPDATE event SET cloudInSync = 0")
    abstract suspend fun markEventsAsPotentiallyOnServer()

    @Transaction
    @Query("UPDATE rotation SET cloudId = :cloudId WHERE id = :uuid")
    abstract suspend fun updateRotationSetCloudId(uuid: String, cloudId: String?)

    @Transaction
    @Query("UPDATE rotation SET cloudInSync = :isCloudInSync WHERE id = :uuid")
    abstract suspend fun updateRotationSetCloudInSync(uuid: String, isCloudInSync: Boolean)

    @Transaction
    @Query("UPDATE rotation SET cloudInSync = CASE WHEN id IN (:uuids) THEN 0 ELSE 1 END")
    abstract suspend fun updateRotationsAsPotentiallyOnServer(uuids: List<String>)

    @Transaction
    @Query("UPDATE rotation SET cloudInSync = 0")
    abstract suspend fun markRotationsAsPotentiallyOnServer()

    @Transaction
    @Query("UPDATE report SET cloudId = :cloudId WHERE id = :uuid")
    abstract suspend fun updateReportSetCloudId(uuid: String, cloudId: String?)

    @Transaction
    @Query("UPDATE report SET cloudInSync = :isCloudInSync WHERE id = :uuid")
    abstract suspend fun updateReportSetCloudInSync(uuid: String, isCloudInSync: Boolean)

    @Transaction
    @Query("UPDATE report SET cloudInSync = CASE WHEN id IN (:uuids) THEN 0 ELSE 1 END")
    abstract suspend fun updateReportsAsPotentiallyOnServer(uuids: List<String>)

    @Transaction
    @Query("UPDATE report SET cloudInSync = 0")
    abstract suspend fun markReportsAsPotentiallyOnServer()

    /**
     * Works like updateTemplatesAsPotentiallyOnServer but on the calendar table, matching calendar
     * ids as strings.
     */
    @Query("UPDATE calendar SET cloudInSync = CASE WHEN id IN (:calendarIds) THEN 0 ELSE 1 END")
    abstract suspend fun updateCalendarsAsPotentiallyOnServer(calendarIds: List<String>)

    /**
     * Rows that are deleted, changed locally after the last cloud stamp, or have an id equal to
     * cloudId get cloudInSync 0, and other rows keep their flag. For example, a row with
     * localLastModified 5.0 and cloudLastModified 3.0 is flagged.
     */
    @Query(
        "UPDATE calendar " +
            "SET cloudInSync = 0 WHERE deleted = 1 OR localLastModified > cloudLastModified OR id = :cloudId"
    )
    abstract suspend fun markDefaultCalendarsBeforeLogin(cloudId: String, cloudInSync: Boolean)

    /**
     * Uses the same conditions, but the id test is reversed, so every calendar except the one
     * whose id equals cloudId is flagged.
     */
    @Query(
        "UPDATE calendar SET cloudInSync = 0 WHERE deleted = 1 OR localLastModified > cloudLastModified OR id != :cloudId"
    )
    abstract suspend fun markNonDefaultCalendarsBeforeLogin(cloudId: String, cloudInSync: Boolean)

    // Emits true while any synced table still holds rows not yet in sync with the cloud.
    @Query(
        "SELECT EXISTS(SELECT 1 FROM template WHERE cloudInSync = 0) " +
            "OR EXISTS(SELECT 1 FROM event WHERE cloudInSync = 0) " +
            "OR EXISTS(SELECT 1 FROM rotation WHERE cloudInSync = 0) " +
            "OR EXISTS(SELECT 1 FROM report WHERE cloudInSync = 0) " +
            "OR EXISTS(SELECT 1 FROM calendar WHERE cloudInSync = 0)"
    )
    /**
     * Room re-runs the query and emits again after writes to any of the five tables.
     */
    abstract fun observeHasPendingCloudSyncChanges(): Flow<Boolean>

    /**
     * Runs a caller-built single-column query and returns its value as a double, or null when no
     * row matches.
     */
    @RawQuery
    protected abstract suspend fun internalGetLocalLastModified(query: SupportSQLiteQuery): Double?
}
