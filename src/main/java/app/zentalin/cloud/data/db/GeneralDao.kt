/*
 * Declares Room queries over the local database that count rows, read the newest localLastModified
 * of events and templates, and bulk-delete tables. Every method suspends, so callers run it from a
 * coroutine. The MAX queries return null when their table has no rows. Each delete is its own
 * statement here, so a full wipe means calling several of them.
 */
package app.zentalin.cloud.data.db

import androidx.room.Dao
import androidx.room.Query

/**
 * Room generates the implementation, and no method takes parameters.
 */
@Dao
interface GeneralDao {

    // --- Counts ---

    @Query("SELECT COUNT(*) FROM event")
    suspend fun countEvents(): Int

    /**
     * Skips rows flagged deleted, so the result can be lower than countEvents, which also counts
     * them.
     */
    @Query("SELECT COUNT(*) FROM event WHERE deleted = 0")
    suspend fun countEventsNotDeleted(): Int

    /**
     * Counts every report row, with no deleted filter.
     */
    @Query("SELECT COUNT(*) FROM report")
    suspend fun countReports(): Int

    @Query("SELECT COUNT(*) FROM template")
    suspend fun countTemplates(): Int

    @Query("SELECT COUNT(*) FROM calendar")
    suspend fun countCalendars(): Int

    // --- Last modified ---

    @Query("SELECT MAX(localLastModified) FROM event")
    suspend fun getLastModifiedEvents(): Double?

    @Query("SELECT MAX(localLastModified) FROM template")
    suspend fun getLastModifiedTemplates(): Double?

    // --- Full wipes ---

    @Query("DELETE FROM user")
    suspend fun deleteAllUsers()

    @Query("DELETE FROM authorized_user")
    suspend fun deleteAllAuthorizedUsers()

    @Query("DELETE FROM calendar")
    suspend fun deleteAllCalendars()

    /**
     * Removes only calendars whose ownerUserId is set; rows with a null ownerUserId remain.
     */
    @Query("DELETE FROM calendar WHERE ownerUserId IS NOT NULL")
    suspend fun deleteAllSharedCalendars()

    @Query("DELETE FROM template")
    suspend fun deleteAllTemplates()

    /**
     * Same rule as deleteAllSharedCalendars: null ownerUserId rows survive.
     */
    @Query("DELETE FROM template WHERE ownerUserId IS NOT NULL")
    suspend fun deleteAllSharedTemplates()

    @Query("DELETE FROM event")
    suspend fun deleteAllEvents()

    /**
     * Same rule: events with null ownerUserId survive.
     */
    @Query("DELETE FROM event WHERE ownerUserId IS NOT NULL")
    suspend fun deleteAllSharedEvents()

    @Query("DELETE FROM report")
    suspend fun deleteAllReports()

    @Query("DELETE FROM break")
    suspend fun deleteAllBreaks()

    @Query("DELETE FROM invite")
    suspend fun deleteAllInvites()

    @Query("DELETE FROM device")
    suspend fun deleteAllDevices()

    @Query("DELETE FROM owner_user")
    suspend fun deleteAllOwnerUsers()

    @Query("DELETE FROM rotation")
    suspend fun deleteAllRotations()

    /**
     * Clearing rotation does not run this query, so rotation_day needs its own call.
     */
    @Query("DELETE FROM rotation_day")
    suspend fun deleteAllRotationDays()
}
