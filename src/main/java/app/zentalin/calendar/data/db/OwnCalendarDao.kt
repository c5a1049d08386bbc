/*
 * Room data-access interface for the calendars table, covering inserts, deletes, flag updates and
 * reads by id or type. Most reads filter on deleted = 0, so rows marked deleted stay stored but
 * are hidden from those queries. The observe variants return a Flow that Room re-emits whenever
 * the calendars table changes, while the get and find variants return a single snapshot. Sync
 * state is kept per row through syncStatus and localLastModified, which modifiedLocally and
 * updateSyncStatus write.
 */
package app.zentalin.calendar.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.common.utils.TimeInterval
import kotlinx.coroutines.flow.Flow
import java.util.Date

@Dao
interface OwnCalendarDao {
    /**
     * REPLACE removes any row with a conflicting key before inserting, and the returned Long is
     * the new SQLite row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAndReplace(calendarTable: CalendarTable): Long

    @Update
    suspend fun update(calendarTable: CalendarTable)

    @Delete
    suspend fun delete(calendar: CalendarTable)

    @Query("DELETE FROM calendars WHERE calendarId IN (:calendarIds)")
    suspend fun deleteAll(calendarIds: List<CalendarId>)

    @Query("UPDATE calendars SET selected = :selected WHERE calendarId = :calendarId")
    suspend fun updateSelected(calendarId: CalendarId, selected: Boolean)

    @Query("UPDATE calendars SET selected = :selected WHERE calendarId IN (:calendarIds)")
    suspend fun updateSelected(calendarIds: List<CalendarId>, selected: Boolean)

    /**
     * Unlike the type and id reads, this query has no deleted filter, so selected rows that are
     * marked deleted are included.
     */
    @Query("SELECT calendarId FROM calendars WHERE selected = 1")
    fun observeSelectedCalendarIds(): Flow<List<CalendarId>>

    @Query("SELECT calendarId FROM calendars WHERE selected = 1")
    suspend fun getSelectedCalendarIds(): List<CalendarId>

    /**
     * This is not a suspend function, so the query runs on the calling thread.
     */
    @Query("SELECT * FROM calendars WHERE type = :type AND deleted = 0")
    fun getCalendarsForTypeNotDeleted(type: CalendarType): List<CalendarTable>

    @Query("SELECT * FROM calendars WHERE type = :type AND deleted = 0")
    fun observeCalendarsForTypeNotDeleted(type: CalendarType): Flow<List<CalendarTable>>

    @Query("SELECT color FROM calendars WHERE type = :type AND deleted = 0")
    suspend fun findCalendarColors(type: CalendarType): List<String>

    @Query("SELECT * FROM calendars WHERE calendarId = :calendarId AND deleted = 0")
    suspend fun findCalendar(calendarId: CalendarId): CalendarTable?

    @Query("SELECT * FROM calendars WHERE calendarId  = :calendarId AND deleted = 0")
    suspend fun requireCalendarId(calendarId: CalendarId): Long

    @Query("SELECT * FROM calendars WHERE calendarId  = :calendarId AND deleted = 0")
    suspend fun getCalendar(calendarId: CalendarId): CalendarTable?

    @Query("SELECT COUNT(*) FROM calendars WHERE type = :type AND  deleted = 0")
    fun getCalendarCountForTypeNotDeleted(type: CalendarType): Int

    @Query("SELECT COUNT(*) FROM calendars WHERE type = :type AND  deleted = 0")
    fun observeCalendarCountForTypeNotDeleted(type: CalendarType): Flow<Int>

    @Query("SELECT * FROM calendars WHERE deleted = 0")
    suspend fun getCalendars(): List<CalendarTable>

    @Query("SELECT * FROM calendars WHERE deleted = 0")
    fun observeCalendarsNotDeleted(): Flow<List<CalendarTable>>

    /**
     * There is no WHERE clause, so the status is written to every row in the table.
     */
    @Query("UPDATE calendars SET syncStatus = :syncStatus")
    suspend fun updateSyncStatus(syncStatus: String)

    /**
     * The default lastModified is computed from the current Date at each call, and syncStatus is
     * always set to "newChanges".
     */
    @Query("UPDATE calendars SET localLastModified = :lastModified, syncStatus = \"newChanges\" WHERE calendarId IN (:ids)")
    suspend fun modifiedLocally(
        ids: List<Long>,
        lastModified: Double = TimeInterval(Date()).value
    )

    /**
     * There is no deleted filter here, so the update also applies to rows marked deleted.
     */
    @Query("UPDATE calendars SET name = :name, color = :color WHERE calendarId = :calendarId")
    suspend fun updateNameAndColor(calendarId: CalendarId, name: String, color: String)
}
