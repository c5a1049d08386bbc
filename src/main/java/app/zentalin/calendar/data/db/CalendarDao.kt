/*
 * Room data access for calendar events and their breaks, with the generated SQL methods wrapped by
 * default-bodied methods that add checks and change stamps. Events are looked up by their string
 * id, or by rowId for the Long keys that break links and stamps use. Each wrapped insert or update
 * writes first and then calls eventModifiedLocally, which sets syncModifiedAt to the current time.
 * Breaks hang off events through shift_breaks link rows, so removing a link leaves the break row
 * until deleteUnusedBreaks runs.
 */
package app.zentalin.calendar.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import app.zentalin.calendar.domain.models.EventType
import app.zentalin.common.data.objectNotFoundError
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.TimeInterval
import kotlinx.coroutines.flow.Flow
import java.util.Date

@Dao
internal interface CalendarDao {

    /**
     * Returns the SQLite rowId of the new row, which insertEvent passes on to
     * eventModifiedLocally.
     */
    @Insert
    suspend fun internalInsertEvent(table: EventTable): Long

    @Update
    suspend fun internalUpdateEvent(table: EventTable)

    @Update
    suspend fun internalUpdateEvents(events: List<EventTable>)

    /**
     * With IGNORE, a break whose key already exists is skipped and its slot in the returned list
     * holds -1 instead of a rowId.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun internalInsertBreaks(breaks: List<BreakTable>): List<Long>

    @Update
    suspend fun internalUpdateBreaks(breaks: List<BreakTable>)

    @Query("SELECT * FROM events WHERE id = :uuid")
    suspend fun findEventForUuid(uuid: String): EventTable?

    suspend fun findEventForUuidRequired(uuid: String): EventTable =
        findEventForUuid(uuid) ?: objectNotFoundError("event", uuid)

    @Query("SELECT * FROM events WHERE id IN (:uuids)")
    suspend fun findEventsForUuids(uuids: List<String>): List<EventTable>

    /**
     * Returns only the ids that exist, so it can be compared with the input to see which events
     * are missing.
     */
    @Query("SELECT id FROM events WHERE id IN (:uuids)")
    suspend fun findEventUuidsForUuids(uuids: List<String>): List<String>

    /**
     * The transaction keeps the event row and its template and break relations read from one
     * consistent state.
     */
    @Transaction
    @Query("SELECT * FROM events WHERE id = :uuid")
    suspend fun findFullEventForUuid(uuid: String): EventWithTemplateAndBreaks?

    suspend fun findFullEventForUuidRequired(uuid: String): EventWithTemplateAndBreaks =
        findFullEventForUuid(uuid) ?: objectNotFoundError("event", uuid)

    /**
     * Reads the Long rowId behind a string id; the break link queries and eventModifiedLocally
     * take that Long.
     */
    @Query("SELECT rowId FROM events WHERE id = :uuid")
    suspend fun findIdByUuid(uuid: String): Long?

    suspend fun findIdByUuidRequired(uuid: String): Long =
        findIdByUuid(uuid) ?: objectNotFoundError("event", uuid)

    /**
     * Matches any shift overlapping from..to. With from = 5 and to = 10, shifts on days 3..12 and
     * on days 6..8 match and one on days 11..12 does not.
     */
    @Transaction
    @Query("SELECT * FROM events WHERE startDay <= :to AND endDay >= :from AND type = :shiftType AND hidden IS NULL ORDER BY startDay, startTime")
    fun observeShiftsBetween(
        from: Int,
        to: Int,
        shiftType: Int = EventType.shift.value,
    ): Flow<List<EventTable>>

    /**
     * One-shot form of observeShiftsBetween with the same overlap rule and ordering.
     */
    @Transaction
    @Query("SELECT * FROM events WHERE startDay <= :to AND endDay >= :from AND type = :shiftType AND hidden IS NULL ORDER BY startDay, startTime")
    suspend fun findShiftsBetween(
        from: Int,
        to: Int,
        shiftType: Int = EventType.shift.value,
    ): List<EventTable>

    /**
     * Same overlap rule, but matches both shifts and plain events.
     */
    @Transaction
    @Query("SELECT * FROM events WHERE startDay <= :to AND endDay >= :from AND type IN (:shiftType, :eventType) AND hidden IS NULL ORDER BY startDay, startTime")
    suspend fun findShiftsAndEventsBetween(
        from: Int,
        to: Int,
        eventType: Int = EventType.event.value,
        shiftType: Int = EventType.shift.value,
    ): List<EventTable>

    @Transaction
    @Query("SELECT * FROM events WHERE startDay <= :to AND endDay >= :from AND type IN (:shiftType, :eventType) AND hidden IS NULL ORDER BY startDay, startTime")
    fun observeShiftsAndEventsBetween(
        from: Int,
        to: Int,
        eventType: Int = EventType.event.value,
        shiftType: Int = EventType.shift.value,
    ): Flow<List<EventTable>>

    @Transaction
    @Query("SELECT * FROM events WHERE id = :uuid")
    fun observeEvent(uuid: String): Flow<EventTable?>

    /**
     * A row matches if it spans day, has a listed type and is not hidden, or if its hidden value
     * equals day whatever its type. For day 7, a row with hidden = 7 is returned, while one with
     * hidden = 6 is not.
     */
    @Transaction
    @Query("SELECT * FROM events WHERE (startDay <= :day AND endDay >= :day AND type IN (:types) AND hidden IS NULL) OR (hidden IS :day) ORDER BY startDay, startTime")
    suspend fun findEventsFor(day: Int, types: List<Int>): List<EventTable>

    @Transaction
    @Query("SELECT * FROM events WHERE startDay >= :day AND hidden IS NULL")
    fun findEventsAtOrAfter(day: Int): List<EventTable>

    /**
     * With maxSeconds = 3600, an event reminding 900 seconds ahead qualifies and one reminding
     * 7200 seconds ahead does not; rows with startTime 0 or a startDate before now are left out.
     */
    @Transaction
    @Query("SELECT * FROM events WHERE reminderBeforeSeconds IS NOT NULL AND reminderBeforeSeconds <= :maxSeconds AND startTime IS NOT 0 AND hidden IS NULL AND startDate >= :now ORDER BY startTime")
    suspend fun findAlertEvents(
        now: Date,
        maxSeconds: Int,
    ): List<EventTable>

    /**
     * Rows whose reminderInterval is NULL also match, because IS NOT treats NULL as different from
     * 0.
     */
    @Query("SELECT * FROM events WHERE reminderInterval IS NOT 0 AND type = :type AND reminderIntervalTriggerAt IS NULL")
    suspend fun findRecurringAlertEvents(type: Int): List<EventTable>

    @Transaction
    suspend fun insertEvent(table: EventTable): Long {
        val id = internalInsertEvent(table)
        eventModifiedLocally(id)
        return id
    }

    @Transaction
    suspend fun updateEvent(table: EventTable) {
        // A shift with no templateId is neither written nor stamped; the call only logs a warning.
        if (table.type == EventType.shift && table.templateId == null) {
            Log.w("CalendarDao updateEvent called without templateId on shift")
            return
        }
        internalUpdateEvent(table)
        eventModifiedLocally(table.id)
    }

    /**
     * The default timestamp is computed anew on each call, so every change gets the time of that
     * call.
     */
    @Query("UPDATE events SET syncModifiedAt = :timestamp WHERE id = :eventId")
    suspend fun eventModifiedLocally(
        eventId: Long,
        timestamp: Double = TimeInterval(Date()).value,
    )

    /**
     * DISTINCT returns each matching id only once.
     */
    @Transaction
    @Query("SELECT DISTINCT id FROM events WHERE type = :eventType AND templateId = :templateId")
    suspend fun findEventUuidsAffectedByTemplateChange(
        templateId: Long,
        eventType: Int,
    ): List<String>

    @Transaction
    suspend fun updateEvents(events: List<EventTable>) {
        internalUpdateEvents(events)
        events.forEach {
            eventModifiedLocally(it.id)
        }
    }

    /**
     * Stamps every non-null eventId in the list, including breaks that IGNORE skipped; an eventId
     * that appears more than once is stamped more than once.
     */
    @Transaction
    suspend fun insertBreaks(breaks: List<BreakTable>) {
        internalInsertBreaks(breaks)
        breaks.mapNotNull { it.eventId }.forEach {
            eventModifiedLocally(it)
        }
    }

    @Transaction
    suspend fun updateBreaks(breaks: List<BreakTable>) {
        internalUpdateBreaks(breaks)
        breaks.mapNotNull { it.eventId }.forEach {
            eventModifiedLocally(it)
        }
    }

    /**
     * Removes break rows that no shift_breaks link refers to, such as those left behind by
     * deleteBreak or deleteBreaksForEvents.
     */
    @Query("DELETE FROM breaks WHERE id NOT IN (SELECT breakId FROM shift_breaks)")
    suspend fun deleteUnusedBreaks()

    @Query("DELETE FROM shift_breaks WHERE eventId IN (:eventIds)")
    suspend fun internalDeleteBreaksForEvents(eventIds: List<Long?>)

    /**
     * Null ids match no link rows and are skipped when stamping.
     */
    suspend fun deleteBreaksForEvents(eventIds: List<Long?>) {
        internalDeleteBreaksForEvents(eventIds)
        eventIds.forEach {
            if (it != null) {
                eventModifiedLocally(it)
            }
        }
    }

    /**
     * Deletes only the link; if no break has this uuid, the subquery gives NULL and no row
     * matches, but deleteBreak still stamps the event.
     */
    @Query("DELETE FROM shift_breaks WHERE eventId = :eventId AND breakId = (SELECT id FROM breaks WHERE id = :uuid)")
    suspend fun internalDeleteBreak(eventId: Long, uuid: String)

    suspend fun deleteBreak(eventId: Long, uuid: String) {
        internalDeleteBreak(eventId, uuid)
        eventModifiedLocally(eventId)
    }

    @Query("DELETE FROM events WHERE id IN (:ids)")
    suspend fun internalDeleteEvents(ids: List<Long>)

    suspend fun deleteEvents(ids: List<Long>) {
        internalDeleteEvents(ids)
    }

    /**
     * Links are deleted before the insert, so the new breaks replace the old ones instead of being
     * added to them.
     */
    suspend fun internalReplaceBreaksForEvent(eventId: Long, breaks: List<BreakTable>) {
        internalDeleteBreaksForEvents(listOf(eventId))
        internalInsertBreaks(breaks)
    }
}
