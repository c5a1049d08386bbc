/*
 * Room DAO for the calendar table that treats it as holding one calendar: both reads take the
 * first row, and every UPDATE has no WHERE clause, so each one changes all rows.
 */
package app.zentalin.calendar.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DefaultCalendarDao {
    /**
     * Room emits again whenever the calendar table changes, and emits null while it is empty.
     */
    @Query("SELECT * FROM calendar LIMIT 1")
    fun observeCalendar(): Flow<CalendarTable?>

    @Query("SELECT * FROM calendar LIMIT 1")
    suspend fun getCalendar(): CalendarTable?

    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    suspend fun insertCalendar(calendarTable: CalendarTable)

    @Query("UPDATE calendar SET syncStatus = :syncStatus")
    suspend fun updateSyncStatus(syncStatus: String)

    @Query("UPDATE calendar SET lastSyncDate = :lastSynced")
    suspend fun updateAfterSync(lastSynced: String)

    @Query("UPDATE calendar SET selected_event_types = :selectedElements")
    suspend fun updateSelectedEventTypes(selectedElements: List<*>)

    @Query("UPDATE calendar SET selected = :selected")
    suspend fun updateSelected(selected: Boolean)
}
