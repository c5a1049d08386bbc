/*
 * Room data access for calendar events, and for the notifications and breaks attached to them.
 * Lookups by uuid match on both uuid and owner, and each has a "Required" wrapper that fails when
 * nothing matches. Range queries filter on integer dates and on the sync state column, and come as
 * suspend lists or as Flows that re-emit when the tables change. Write wrappers call the matching
 * internal query and then call modifiedLocally with the affected event ids; the internal variants
 * skip that call so callers can compose them.
 */
package app.zentalin.event.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import app.zentalin.common.data.SyncData
import app.zentalin.common.data.objectNotFoundError
import app.zentalin.event.domain.models.EventType
import app.zentalin.shared.data.db.BreakTable
import app.zentalin.shared.data.db.NotificationTable
import app.zentalin.sharing.data.db.SharedTableDao
import kotlinx.coroutines.flow.Flow
import java.util.Date

@Dao
abstract class EventDao : SharedTableDao<EventTable>() {
    /**
     * Overrides the base class's table name with the event table the queries below read.
     */
    override val tableName: String = "event"

    /**
     * SQL IS treats two NULLs as equal, so passing null for ownerUserId matches rows whose
     * owner_user_id is NULL, which plain = would never match.
     */
    @Query("SELECT * FROM event WHERE uuid = :uuid AND owner_user_id IS :ownerUserId LIMIT 1")
    abstract suspend fun findEventForUuid(uuid: String, ownerUserId: String?): EventTable?

    /** Like [findEventForUuid], but fails if no such event exists. */
    open suspend fun findEventForUuidRequired(uuid: String, ownerUserId: String?): EventTable {
        // A null from the nullable lookup falls through the Elvis operator to objectNotFoundError
        // with the kind "event" and the requested uuid.
        return findEventForUuid(uuid, ownerUserId) ?: objectNotFoundError("event", uuid)
    }

    @Transaction
    @Query("SELECT * FROM event WHERE uuid = :uuid AND owner_user_id IS :ownerUserId LIMIT 1")
    abstract suspend fun findEventWithNotificationsForUuid(uuid: String, ownerUserId: String?): EventWithNotifications?

    /** Like [findEventWithNotificationsForUuid], but fails if no such event exists. */
    open suspend fun findEventWithNotificationsForUuidRequired(uuid: String, ownerUserId: String?): EventWithNotifications {
        return findEventWithNotificationsForUuid(uuid, ownerUserId) ?: objectNotFoundError("event", uuid)
    }

    /**
     * Same uuid and owner filter as findEventForUuid, but returns the event with every relation
     * declared on EventWithRelations, loaded in one transaction.
     */
    @Transaction
    @Query("SELECT * FROM event WHERE uuid = :uuid AND owner_user_id IS :ownerUserId LIMIT 1")
    abstract suspend fun findFullEventForUuid(uuid: String, ownerUserId: String?): EventWithRelations?

    /** Like [findFullEventForUuid], but fails if no such event exists. */
    open suspend fun findFullEventForUuidRequired(uuid: String, ownerUserId: String?): EventWithRelations {
        return findFullEventForUuid(uuid, ownerUserId) ?: objectNotFoundError("event", uuid)
    }

    /**
     * Selects only the primary key, for callers that need the row id without loading the whole
     * event.
     */
    @Query("""
        SELECT id FROM event WHERE uuid = :uuid AND owner_user_id IS :ownerUserId LIMIT 1
        """)
    abstract suspend fun findIdByUuid(uuid: String, ownerUserId: String?): Long?

    /** Like [findIdByUuid], but fails if no such event exists. */
    open suspend fun findIdByUuidRequired(uuid: String, ownerUserId: String?): Long {
        return findIdByUuid(uuid, ownerUserId) ?: objectNotFoundError("event", uuid)
    }

    /**
     * Uuids with no matching row are skipped without error, so the result can be shorter than the
     * input and is not aligned with it by position.
     */
    @Query("SELECT id FROM event WHERE uuid IN (:uuids) AND owner_user_id IS :ownerUserId")
    abstract suspend fun findIdsForUuids(uuids: List<String>, ownerUserId: String?): List<Long>

    /**
     * ":date BETWEEN date AND date" holds only when the row's date equals :date. Rows with a NULL
     * date pass on every call, as long as they are not deleted and their type is in :types.
     */
    @Query("""
        SELECT * FROM event
        WHERE ((:date BETWEEN date AND date ) OR date IS NULL)
        AND stable <> ${SyncData.stateDeleted} AND (type IN(:types))
        """)
    abstract suspend fun findEventsInRangeFor(date: Int, types: List<Int>): List<EventWithRelations>

    /**
     * Reads the event_with_shift_type view and drops events whose shift type's stable column
     * equals the deleted state.
     */
    @Query("SELECT * FROM event_with_shift_type WHERE id IN (:ids) AND shift_type_stable <> ${SyncData.stateDeleted}")
    abstract suspend fun findEventsByIds(ids: List<Long>): List<EventTable>

    @Query("SELECT * FROM event WHERE calendar_id = :calendarId")
    abstract suspend fun findEventsForCalendar(calendarId: Long): List<EventTable>

    @Query("SELECT * FROM event WHERE uuid IN (:uuids) AND owner_user_id IS :ownerUserId")
    abstract suspend fun findEventsForUuids(uuids: List<String>, ownerUserId: String?): List<EventTable>

    @Transaction
    @Query("SELECT * FROM event WHERE uuid IN (:uuids) AND owner_user_id IS :ownerUserId")
    abstract suspend fun findEventsWithNotificationsForUuids(uuids: List<String>, ownerUserId: String?): List<EventWithNotifications>

    /**
     * Only the stored uuid is lowercased, so callers must lowercase the inputs themselves. A
     * stored "AbC" matches an input "abc", and the result returns the stored "AbC".
     */
    @Query("SELECT uuid FROM event WHERE lower(uuid) IN (:lowercaseUuids)")
    abstract suspend fun findEventUuidsForUuids(lowercaseUuids: List<String>): List<String>

    /**
     * Not suspend and not a Flow, so Room runs it on the calling thread. It returns the
     * notifications of events in the view whose date is NULL.
     */
    @Query("""
        SELECT notification.* FROM (SELECT * FROM event_with_shift_type WHERE date IS NULL) e
        JOIN notification ON e.id = notification.event_id
        """)
    abstract fun findNotificationsWithEventButNoDate(): List<NotificationTable>

    /**
     * Returns uuids of events whose shift type uses the given template and that are either undated
     * or dated on or after the cutoff argument.
     */
    @Query("""
        SELECT e.uuid FROM event AS e WHERE e.shift_type_id IN
            (SELECT id FROM shift_type WHERE template_id = :templateId)
        AND (e.date IS NULL OR e.date >= :currentMonthMinus7Days)
        """)
    abstract suspend fun findEventUuidsAffectedByTemplateChange(templateId: Long, currentMonthMinus7Days: Int): List<String>

    @Transaction
    @Query("""
        SELECT e.* FROM event AS e WHERE e.shift_type_id IN
            (SELECT id FROM shift_type WHERE template_id = :templateId)
        AND (e.date IS NULL OR e.date >= :today)
        """)
    /**
     * Same filter as findEventUuidsAffectedByTemplateChange, but loads full events with relations,
     * using :today as the cutoff.
     */
    abstract suspend fun findFullEventsAffectedByTemplateChange(templateId: Long, today: Int): List<EventWithRelations>

    /**
     * The INNER JOIN drops notifications whose event row is missing. Results are the earliest
     * upcoming triggers first, capped at :limit rows.
     */
    @Transaction
    @Query("""
        SELECT notification.* FROM notification
        INNER JOIN event ON notification.event_id = event.id
        WHERE notification.next_trigger_at >= :now
        ORDER BY notification.next_trigger_at
        LIMIT :limit
        """)
    abstract suspend fun findAllNotificationsWithEvent(now: Date, limit: Int): List<NotificationWithEventAndTemplate>

    @Transaction
    @Query("""
        SELECT notification.* FROM notification
        INNER JOIN event ON notification.event_id = event.id
        WHERE event.date BETWEEN :startDate AND :endDate
        """)
    /**
     * BETWEEN is inclusive at both ends: startDate 5 and endDate 7 covers event dates 5, 6 and 7.
     */
    abstract suspend fun findRecurringNotificationsWithEvent(startDate: Int, endDate: Int): List<EventWithNotifications>

    @Query("""
        SELECT * FROM event_with_shift_type
        WHERE date BETWEEN :startDate AND :endDate
        AND stable <> ${SyncData.stateDeleted}
        AND type IN (:eventType, :shiftType)
        """)
    /**
     * The defaults fill both type slots with EventType.Event and EventType.Shift values, so
     * callers normally pass only the date range.
     */
    abstract suspend fun findShiftsAndEventsBetween(
        startDate: Int,
        endDate: Int,
        eventType: Int = EventType.Event.value,
        shiftType: Int = EventType.Shift.value
    ): List<EventWithRelations>

    @Query("""
        SELECT * FROM shift
        WHERE date BETWEEN :startDate AND :endDate
        AND stable <> ${SyncData.stateDeleted}
        AND type = :type
        """)
    /**
     * Reads the shift source filtered to one type, by default EventType.Shift.
     */
    abstract suspend fun findShiftsBetween(
        startDate: Int,
        endDate: Int,
        type: Int = EventType.Shift.value
    ): List<EventWithRelations>

    @Query("""
        SELECT * FROM shift
        WHERE date BETWEEN :startDate AND :endDate
        AND stable <> ${SyncData.stateDeleted}
        AND type = :type
        AND shift_type_id IN (SELECT id FROM shift_type
            WHERE selected)
        ORDER BY date, start_time
        """)
    /**
     * Keeps only shifts whose shift type has selected set, sorted by date and then start time.
     */
    abstract suspend fun findShiftsBetweenSelected(
        startDate: Int,
        endDate: Int,
        type: Int = EventType.Shift.value
    ): List<EventWithRelations>

    /**
     * Dated rows pass when their date is at or after toDateInt. Undated rows pass only when a
     * notification whose uuid equals the row's internal_uuid has next_trigger_at at or after
     * toDateInt. Non-deleted state applies to both branches, and internal_uuid breaks ties in the
     * order.
     */
    @Query("""
        SELECT * FROM shift WHERE
        (date IS NOT NULL AND date >= :toDateInt
            AND stable <> ${SyncData.stateDeleted})
        OR (date IS NULL AND internal_uuid IN (SELECT uuid FROM notification WHERE uuid = internal_uuid AND next_trigger_at >= :toDateInt)
            AND stable <> ${SyncData.stateDeleted})
        ORDER BY date, start_time, internal_uuid
        """)
    /**
     * Not suspend, so it blocks the calling thread.
     */
    abstract fun findEventsAtOrAfter(toDateInt: Int): List<EventWithRelations>

    @Query("""
        SELECT * FROM event_with_shift_type
        WHERE date BETWEEN :startDate AND :endDate
        AND stable <> ${SyncData.stateDeleted}
        AND selected = 1
        AND type IN (:eventType, :shiftType)
        """)
    abstract suspend fun findShiftsAndEventsBetweenSelected(
        startDate: Int,
        endDate: Int,
        eventType: Int = EventType.Event.value,
        shiftType: Int = EventType.Shift.value
    ): List<EventWithRelations>

    /**
     * Rows are kept by three branches: shifts dated inside the range; non-recurring events that
     * overlap the range (they start by endDate and end on or after startDate); and recurring
     * events that start by endDate, whatever their end. Only rows with no owner are returned.
     */
    @Query("""
        SELECT event.* FROM event
        
    WHERE (
        (
            date >= :startDate
            AND date <= :endDate
            AND deleted = 0
            AND event.type = :shiftType
        ) OR (
            event.type = :eventType
            AND date <= :endDate
            AND endDate >= :startDate
            AND recurrenceRule IS NULL
            AND deleted = 0
        ) OR (
            event.type = :eventType
            AND date <= :endDate
            AND recurrenceRule IS NOT NULL
            AND deleted = 0
        )
)

        AND ownerUserId IS NULL
        ORDER BY date ASC, type ASC, allDay DESC, startTime ASC, cloudLastModified ASC
    """)
    /**
     * Within a day, allDay DESC lists all-day entries before timed ones, and cloudLastModified
     * orders equal start times.
     */
    abstract fun observeShiftsAndEventsBetweenAllCalendars(
        startDate: Int,
        endDate: Int,
        eventType: Int = EventType.Event.value,
        shiftType: Int = EventType.Shift.value
    ): Flow<List<EventWithRelations>>

    @Query("""
        SELECT * FROM event_with_shift_type
        WHERE date BETWEEN :startDate AND :endDate
        AND stable <> ${SyncData.stateDeleted}
        AND type IN (:eventType, :shiftType)
        AND selected = 1
        """)
    /**
     * Flow counterpart of findShiftsAndEventsBetweenSelected, with the same selected = 1 filter.
     */
    abstract fun observeShiftsAndEventsBetweenSelected(
        startDate: Int,
        endDate: Int,
        eventType: Int = EventType.Event.value,
        shiftType: Int = EventType.Shift.value
    ): Flow<List<EventWithRelations>>

    @Query("""
        SELECT * FROM shift
        WHERE date BETWEEN :startDate AND :endDate
        AND stable <> ${SyncData.stateDeleted}
        AND type = :type
        AND selected = 1
        """
    )
    abstract fun observeShiftsBetweenSelected(
        startDate: Int,
        endDate: Int,
        type: Int = EventType.Shift.value
    ): Flow<List<EventWithRelations>>

    @Query("""
        SELECT * FROM shift
        WHERE date BETWEEN :startDate AND :endDate
        AND stable <> ${SyncData.stateDeleted}
        AND type = :type
        """
    )
    abstract fun observeShiftsBetween(
        startDate: Int,
        endDate: Int,
        type: Int = EventType.Shift.value
    ): Flow<List<EventWithRelations>>

    /**
     * Emits null both when no row matches and when the matching row is in the deleted state.
     */
    @Query("""SELECT * FROM event_with_shift_type WHERE uuid = :uuid AND owner_user_id IS :ownerUserId AND stable <> ${SyncData.stateDeleted}""")
    abstract fun observeEvent(uuid: String, ownerUserId: String?): Flow<EventWithRelations?>

    /**
     * Deletes all existing notifications of the given [eventId], and inserts the list of new [notifications].
     */
    @Transaction
    open suspend fun replaceNotificationsForEvent(eventId: Long, notifications: List<NotificationTable>) {
        // The internal variant does not mark anything, so the marking happens here, inside the
        // same transaction as the replace.
        internalReplaceNotificationsForEvent(eventId, notifications)
        modifiedLocally(eventId)
    }

    /**
     * Deletes all existing notifications of the given [eventId], and inserts the list of new [notifications].
     */
    @Transaction
    open suspend fun internalReplaceNotificationsForEvent(eventId: Long, notifications: List<NotificationTable>) {
        // Deleting first means notifications that are absent from the new list do not survive. An
        // empty list leaves the event with no notifications.
        internalDeleteNotificationsForEvents(listOf(eventId))
        internalInsertNotifications(notifications)
    }

    /**
     * Deletes all existing breaks of the given [eventId], and inserts the list of new [breaks].
     */
    @Transaction
    open suspend fun internalReplaceBreaksForEvent(eventId: Long, breaks: List<BreakTable>) {
        // Same delete-then-insert pattern as for notifications. An empty breaks list clears the
        // event's breaks.
        internalDeleteBreaksForEvents(listOf(eventId))
        internalInsertBreaks(breaks)
    }

    /**
     * An empty eventIds list matches no rows and deletes nothing.
     */
    @Query("""DELETE FROM notification WHERE event_id IN (:eventIds)""")
    abstract suspend fun internalDeleteNotificationsForEvents(eventIds: List<Long?>)

    @Query("""DELETE FROM breaks WHERE event_id IN (:eventIds)""")
    abstract suspend fun internalDeleteBreaksForEvents(eventIds: List<Long?>)

    open suspend fun deleteNotificationsForEvents(eventIds: List<Long?>) {
        internalDeleteNotificationsForEvents(eventIds)
        // requireNoNulls throws IllegalArgumentException if any id is null. The check runs after
        // the delete statement has executed.
        modifiedLocally(eventIds.requireNoNulls())
    }

    open suspend fun deleteBreaksForEvents(eventIds: List<Long?>) {
        internalDeleteBreaksForEvents(eventIds)
        modifiedLocally(eventIds.requireNoNulls())
    }

    /**
     * REPLACE deletes any existing row that conflicts on a unique key and inserts the new one, so
     * reinserting a known notification overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun internalInsertNotifications(notifications: List<NotificationTable>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun internalInsertBreaks(breaks: List<BreakTable>)

    @Update
    abstract suspend fun internalUpdateNotifications(notifications: List<NotificationTable>)

    @Update
    abstract suspend fun internalUpdateBreaks(breaks: List<BreakTable>)

    open suspend fun insertNotifications(notifications: List<NotificationTable>) {
        internalInsertNotifications(notifications)
        // mapNotNull skips notifications without an eventId, so only linked events are marked. An
        // event with several notifications appears once per notification.
        modifiedLocally(notifications.mapNotNull { it.eventId })
    }

    open suspend fun insertBreaks(breaks: List<BreakTable>) {
        internalInsertBreaks(breaks)
        // Same marking rule as insertNotifications, applied to the event ids of the breaks.
        modifiedLocally(breaks.mapNotNull { it.eventId })
    }

    open suspend fun updateNotifications(notifications: List<NotificationTable>) {
        internalUpdateNotifications(notifications)
        modifiedLocally(notifications.mapNotNull { it.eventId })
    }

    open suspend fun updateBreaks(breaks: List<BreakTable>) {
        internalUpdateBreaks(breaks)
        modifiedLocally(breaks.mapNotNull { it.eventId })
    }

    /**
     * Matching on both event and break uuid leaves a break with the same uuid under another event
     * untouched.
     */
    @Query("DELETE FROM breaks WHERE event_id = :eventId AND uuid = :breakUuid")
    abstract suspend fun internalDeleteBreak(eventId: Long, breakUuid: String)

    open suspend fun deleteBreak(eventId: Long, breakUuid: String) {
        internalDeleteBreak(eventId, breakUuid)
        modifiedLocally(eventId)
    }

    /**
     * Removes notifications whose event_id points at no event row. Rows with id or event_id of -1
     * are excluded. A NULL event_id makes the comparison NULL, so those rows are kept too.
     */
    @Query("""
        DELETE FROM notification
        WHERE id IN (
            SELECT id FROM notification
            WHERE (id <> -1 AND event_id <> -1)
            AND event_id NOT IN (SELECT id FROM event)
        )
        """)
    abstract suspend fun deleteUnusedNotifications()

    /**
     * Same orphan rule for breaks: a break is removed only when its event_id is not -1, not NULL,
     * and absent from event.
     */
    @Query("""
        DELETE FROM breaks
        WHERE id IN (
        SELECT id FROM breaks WHERE (breaks.id <> -1 AND breaks.event_id <> -1)
            AND event_id NOT IN (SELECT id FROM event)
        )
        """)
    abstract suspend fun deleteUnusedBreaks()

    /**
     * Like the other internal writes, it does not call modifiedLocally. The caller decides whether
     * to mark the events.
     */
    @Query("""
        UPDATE event
        SET start_time = :startTime, end_time = :endTime
        WHERE id IN (:eventIds)
        """)
    abstract suspend fun internalUpdateStartEndForEvents(eventIds: List<Long>, startTime: Double, endTime: Double)

    /**
     * Sets one all-day flag on every listed event, and modifiedLocally is not called here.
     */
    @Query("""
        UPDATE event
        SET allday = :allDay
        WHERE id IN (:eventIds)
        """)
    abstract suspend fun internalUpdateAllDayForEvents(eventIds: List<Long>,
                                                       allDay: Boolean)
}
