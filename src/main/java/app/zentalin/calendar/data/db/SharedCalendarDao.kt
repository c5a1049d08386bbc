/*
 * Room data access for shared calendars, meaning calendar rows whose ownerUserId is not null, kept
 * apart from the user's own calendars. Reads come either as one-shot suspend lists or as Flows
 * that emit again when the table changes. Writes cover bulk upsert, selection toggles per owner,
 * sync status marking and deletion. Colors come from the separate owner_user table.
 */
package app.zentalin.calendar.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.cloud.domain.models.SyncStatus

import kotlinx.coroutines.flow.Flow

@Dao
interface SharedCalendarDao {

    @Query("SELECT * FROM calendar WHERE ownerUserId IS NOT NULL")
    suspend fun getSharedCalendars(): List<CalendarTable>

    @Query("SELECT * FROM calendar WHERE ownerUserId IS NOT NULL AND selected = 1")
    suspend fun getSelectedCalendars(): List<CalendarTable>

    @Query("SELECT * FROM calendar WHERE ownerUserId IS NOT NULL AND selected = 1")
    fun observeSelectedCalendars(): Flow<List<CalendarTable>>

    @Query("SELECT * FROM calendar WHERE ownerUserId IS NOT NULL")
    fun observeSharedCalendars(): Flow<List<CalendarTable>>

    /**
     * Reads owner_user, not calendar: one color per owner.
     */
    @Query("SELECT color FROM owner_user")
    suspend fun getOwnerColors(): List<String>

    /**
     * A row whose primary key already exists is replaced instead of making the insert fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(calendars: List<CalendarTable>)

    /**
     * Rows flagged deleted = 1 keep their current sync status, so only live shared rows are
     * marked.
     */
    @Query("UPDATE calendar SET syncStatus = :syncStatus WHERE ownerUserId IS NOT NULL AND deleted = 0")
    suspend fun updateAllSyncStatus(syncStatus: SyncStatus)

    @Query("DELETE FROM calendar WHERE ownerUserId = :ownerUserId")
    suspend fun deleteSharedCalendarsForOwner(ownerUserId: OwnerUserId)

    /**
     * Only shared rows are removed, and calendars with a null ownerUserId stay.
     */
    @Query("DELETE FROM calendar WHERE ownerUserId IS NOT NULL")
    suspend fun deleteAll()

    /**
     * DISTINCT returns an owner once even if several of their calendars are selected, so an owner
     * with three selected calendars yields one id.
     */
    @Query("SELECT DISTINCT ownerUserId FROM calendar WHERE ownerUserId IS NOT NULL AND selected = 1")
    suspend fun getSelectedOwnerIds(): List<OwnerUserId>

    /**
     * Returns null when the owner has no owner_user row.
     */
    @Query("SELECT color FROM owner_user WHERE userId = :ownerUserId LIMIT 1")
    suspend fun getColorForOwner(ownerUserId: OwnerUserId): String?

    @Query("UPDATE calendar SET selected = :selected WHERE ownerUserId = :ownerUserId AND calendarId IN (:calendarIds)")
    suspend fun updateSharedCalendarSelected(ownerUserId: OwnerUserId, calendarIds: List<CalendarId>, selected: Boolean)

    @Query("SELECT calendarId FROM calendar WHERE ownerUserId = :ownerUserId AND selected = 1")
    suspend fun getSelectedCalendarIds(ownerUserId: OwnerUserId): List<CalendarId>

    /**
     * Unlike the overload above, this sets the flag on every calendar of the owner.
     */
    @Query("UPDATE calendar SET selected = :selected WHERE ownerUserId = :ownerUserId")
    suspend fun updateSharedCalendarSelected(ownerUserId: OwnerUserId, selected: Boolean)
}
