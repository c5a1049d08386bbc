package app.zentalin.event.data.db

import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.performBlocking
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import app.zentalin.shared.data.db.BreakTable
import app.zentalin.shared.data.db.NotificationTable

// Room-generated implementation of EventDao.
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST"])
public class EventDao_Impl(
  __db: RoomDatabase,
) : EventDao() {
  private val __db: RoomDatabase

  /**
   * Returns only a row that is not soft-deleted and whose owner matches. A null ownerUserId
   * matches only rows with a null owner, because "ownerUserId = NULL" is never true in SQL. This
   * is why the owner value appears twice in the SQL. Reading in a transaction keeps the event and
   * its notifications consistent with each other.
   */
  public override suspend fun findEventWithNotificationsForUuid(uuid: String, ownerUserId: String?): EventWithNotifications? {
    val _cmd: Function1<SQLiteConnection, EventWithNotifications?> = { _connection ->
          eventWithNotificationsForUuidQuery("\n        SELECT * FROM event \n        WHERE eventUuid = ? \n        AND deleted = 0 \n        AND (ownerUserId = ? OR ownerUserId IS NULL AND ? IS NULL)\n        ", uuid, ownerUserId , this, _connection)
        }
    // The arguments are a read-only flag and an in-transaction flag. Queries that load relations
    // pass true for both so that all the tables are read from one snapshot.
    return performSuspending(__db, true, true, _cmd)
  }

  public override fun findEventsAtOrAfter(toDateInt: Int): List<EventTable> {
    val _cmd: Function1<SQLiteConnection, List<EventTable>> = { _connection ->
          eventsAtOrAfterQuery("\n        SELECT * FROM event\n        WHERE date >= ? \n        AND deleted = 0\n        AND ownerUserId IS NULL\n         ", toDateInt, this, _connection)
        }
    // Blocks the calling thread until the rows are read. Only events with no owner and not deleted
    // are returned, from toDateInt onward inclusive.
    return performBlocking(__db, true, true, _cmd)
  }

  public override suspend fun findEventsByIds(ids: List<Long>): List<EventTable> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM event WHERE id IN (")
    val _inputSize: Int = ids.size
    // Adds one "?" for each id. An empty list gives "IN ()", which SQLite accepts and which
    // matches nothing. Deleted rows are not filtered out here.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _cmd: Function1<SQLiteConnection, List<EventTable>> = { _connection ->
          eventsByIdsQuery(_sql, ids, _connection)
        }
    return performSuspending(__db, true, false, _cmd)
  }

  public override suspend fun findEventsForCalendar(calendarId: Long): List<EventTable> {
    // Includes soft-deleted rows and rows of every owner.
    val _sql: String = "SELECT * FROM event WHERE calendarId = ?"
    val _cmd: Function1<SQLiteConnection, List<EventTable>> = { _connection ->
          eventsForCalendarQuery(_sql, calendarId, _connection)
        }
    return performSuspending(__db, true, false, _cmd)
  }

  public override suspend fun findEventsForUuids(uuids: List<String>, ownerUserId: String?): List<EventTable> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n        SELECT * FROM event \n        WHERE eventUuid IN (")
    val _inputSize: Int = uuids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // The list placeholders come first and the two owner placeholders follow them. With 3 uuids
    // the list uses positions 1–3 and the owner uses 4 and 5. Deleted rows are not excluded.
    _stringBuilder.append(") ").append("\n").append("        AND (ownerUserId = ").append("?").append(" OR ownerUserId IS NULL AND ").append("?").append(" IS NULL)").append("\n").append("        ")
    val _sql: String = _stringBuilder.toString()
    val _cmd: Function1<SQLiteConnection, List<EventTable>> = { _connection ->
          eventsForUuidsQuery(_sql, uuids, _inputSize, ownerUserId, _connection)
        }
    return performSuspending(__db, true, true, _cmd)
  }

  public override suspend fun findEventsInRangeFor(date: Int, types: List<Int>): List<EventTable> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n        SELECT * FROM event\n        WHERE date = ? \n        AND deleted = 0 \n        AND type IN (")
    val _inputSize: Int = types.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // Matches one date exactly and only the listed types. The order puts all-day rows before timed
    // rows on the same date and type. cloudLastModified breaks the remaining ties.
    _stringBuilder.append(")").append("\n").append("        AND ownerUserId IS NULL").append("\n").append("        ORDER BY date ASC, type ASC, allDay DESC, startTime ASC, cloudLastModified ASC").append("\n").append("        ")
    val _sql: String = _stringBuilder.toString()
    val _cmd: Function1<SQLiteConnection, List<EventTable>> = { _connection ->
          eventsInRangeForQuery(_sql, date, types, this, _connection)
        }
    return performSuspending(__db, true, true, _cmd)
  }

  public override suspend fun findEventsWithNotificationsForUuids(uuids: List<String>, ownerUserId: String?): List<EventWithNotifications> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n        SELECT * FROM event \n        WHERE eventUuid IN (")
    val _inputSize: Int = uuids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // Uses the same placeholder layout as findEventsForUuids: the list positions first, then the
    // owner twice.
    _stringBuilder.append(") ").append("\n").append("        AND (ownerUserId = ").append("?").append(" OR ownerUserId IS NULL AND ").append("?").append(" IS NULL)").append("\n").append("        ")
    val _sql: String = _stringBuilder.toString()
    val _cmd: Function1<SQLiteConnection, List<EventWithNotifications>> = { _connection ->
          eventsWithNotificationsForUuidsQuery(_sql, uuids, _inputSize, ownerUserId, this, _connection)
        }
    return performSuspending(__db, true, true, _cmd)
  }

  public override suspend fun findFullEventForUuid(uuid: String, ownerUserId: String?): EventWithRelations? {
    val _cmd: Function1<SQLiteConnection, EventWithRelations?> = { _connection ->
          fullEventForUuidQuery("\n        SELECT * FROM event \n        WHERE eventUuid = ? \n        AND deleted = 0 \n        AND (ownerUserId = ? OR ownerUserId IS NULL AND ? IS NULL)\n        ", uuid, ownerUserId , this, _connection)
        }
    return performSuspending(__db, true, true, _cmd)
  }

  public override suspend fun findFullEventsAffectedByTemplateChange(templateId: Long, today: Int): List<EventWithRelations> {
    // Only rows dated today or later are returned, so earlier events that use the template are
    // left unchanged.
    val _cmd: Function1<SQLiteConnection, List<EventWithRelations>> = { _connection ->
          fullEventsAffectedByTemplateChangeQuery("\n        SELECT * FROM event\n        WHERE templateId = ?\n        AND date >= ?\n        AND deleted = 0\n        AND ownerUserId IS NULL\n        ", templateId, today, this, _connection)
        }
    return performSuspending(__db, true, true, _cmd)
  }

  public override suspend fun findIdByUuid(uuid: String, ownerUserId: String?): Long? {
    // Soft-deleted rows are included, so an id can be returned for an event that is marked
    // deleted.
    val _sql: String = "SELECT id FROM event WHERE eventUuid = ? AND (ownerUserId = ? OR ownerUserId IS NULL AND ? IS NULL)"
    val _cmd: Function1<SQLiteConnection, Long?> = { _connection ->
          idByUuidQuery(_sql, uuid, ownerUserId , _connection)
        }
    return performSuspending(__db, true, false, _cmd)
  }

  public override suspend fun findIdsForUuids(uuids: List<String>, ownerUserId: String?): List<Long> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT id FROM event WHERE eventUuid IN (")
    val _inputSize: Int = uuids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND (ownerUserId = ").append("?").append(" OR ownerUserId IS NULL AND ").append("?").append(" IS NULL)")
    val _sql: String = _stringBuilder.toString()
    val _cmd: Function1<SQLiteConnection, List<Long>> = { _connection ->
          idsForUuidsQuery(_sql, uuids, _inputSize, ownerUserId, _connection)
        }
    return performSuspending(__db, true, false, _cmd)
  }

  public override fun findNotificationsWithEventButNoDate(): List<NotificationTable> {
    val _sql: String = "SELECT * FROM notification WHERE date IS NULL AND eventId IS NOT NULL"
    val _cmd: Function1<SQLiteConnection, List<NotificationTable>> = { _connection ->
          notificationsWithEventButNoDateQuery(_sql, _connection)
        }
    // Blocks the calling thread. Returns notifications that are tied to an event but have no date
    // yet.
    return performBlocking(__db, true, false, _cmd)
  }

  public override suspend fun findRecurringNotificationsWithEvent(startDate: Int, endDate: Int): List<EventTable> {
    // The INNER JOIN yields one row per matching notification, so an event with two notifications
    // appears twice. The deleted flag is not checked.
    val _cmd: Function1<SQLiteConnection, List<EventTable>> = { _connection ->
          recurringNotificationsWithEventQuery("\n        SELECT event.* FROM event\n        INNER JOIN notification ON notification.eventId = event.id\n        WHERE notification.eventId IS NOT NULL\n        AND event.recurrenceRule IS NOT NULL\n        AND event.date >= ?\n        AND event.date <= ?\n        AND ownerUserId IS NULL\n    ", startDate, endDate, this, _connection)
        }
    return performSuspending(__db, true, true, _cmd)
  }

  /**
   * There are three branches. The first keeps rows of the type in the first type slot whose date
   * falls within the range. The second keeps non-recurring rows of the other type whose
   * date..endDate span overlaps the range. The third keeps recurring rows of that type that start
   * on or before endDate; their endDate is not checked. Arguments are passed with shiftType before
   * eventType.
   */
  public override suspend fun findShiftsAndEventsBetween(
    startDate: Int,
    endDate: Int,
    eventType: Int,
    shiftType: Int,
  ): List<EventTable> {
    val _cmd: Function1<SQLiteConnection, List<EventTable>> = { _connection ->
          shiftsAndEventsBetweenQuery("\n        SELECT event.* FROM event\n        \n    WHERE (\n        (\n            date >= ?\n            AND date <= ?\n            AND deleted = 0\n            AND event.type = ?\n        ) OR (\n            event.type = ?\n            AND date <= ?\n            AND endDate >= ?\n            AND recurrenceRule IS NULL\n            AND deleted = 0\n        ) OR (\n            event.type = ?\n            AND date <= ?\n            AND recurrenceRule IS NOT NULL\n            AND deleted = 0\n        )\n)\n\n        AND ownerUserId IS NULL\n        ORDER BY date ASC, type ASC, allDay DESC, startTime ASC, cloudLastModified ASC\n    ", startDate, endDate, shiftType, eventType, this, _connection)
        }
    return performSuspending(__db, true, true, _cmd)
  }

  /**
   * Uses the same three branches as findShiftsAndEventsBetween, but owner is not limited to null
   * and no ORDER BY is applied. EXISTS keeps only rows whose calendar is selected and not deleted
   * and has the same owner, where two null owners count as the same.
   */
  public override suspend fun findShiftsAndEventsBetweenSelected(
    startDate: Int,
    endDate: Int,
    eventType: Int,
    shiftType: Int,
  ): List<EventTable> {
    val _cmd: Function1<SQLiteConnection, List<EventTable>> = { _connection ->
          shiftsAndEventsBetweenSelectedQuery("\n            SELECT event.* FROM event\n            \n    WHERE (\n        (\n            date >= ?\n            AND date <= ?\n            AND deleted = 0\n            AND event.type = ?\n        ) OR (\n            event.type = ?\n            AND date <= ?\n            AND endDate >= ?\n            AND recurrenceRule IS NULL\n            AND deleted = 0\n        ) OR (\n            event.type = ?\n            AND date <= ?\n            AND recurrenceRule IS NOT NULL\n            AND deleted = 0\n        )\n)\n\n            \n        AND EXISTS (\n            SELECT 1 FROM calendar \n            WHERE calendar.id = event.calendarId \n            AND (calendar.ownerUserId = event.ownerUserId OR (calendar.ownerUserId IS NULL AND event.ownerUserId IS NULL))\n            AND calendar.selected = 1\n            AND calendar.deleted = 0\n        )\n\n        ", startDate, endDate, shiftType, eventType, this, _connection)
        }
    return performSuspending(__db, true, true, _cmd)
  }

  public override suspend fun findShiftsBetween(
    startDate: Int,
    endDate: Int,
    type: Int,
  ): List<EventTable> {
    val _cmd: Function1<SQLiteConnection, List<EventTable>> = { _connection ->
          shiftsBetweenQuery("\n        SELECT event.* FROM event\n        WHERE date >= ?\n        AND date <= ?\n        AND type = ?\n        AND deleted = 0\n        AND ownerUserId IS NULL\n        ORDER BY date ASC, type ASC, allDay DESC, startTime ASC, cloudLastModified ASC\n    ", startDate, endDate, type, this, _connection)
        }
    return performSuspending(__db, true, true, _cmd)
  }

  /**
   * Keeps only non-deleted, ownerless rows of one type whose calendar is selected and not deleted.
   */
  public override suspend fun findShiftsBetweenSelected(
    startDate: Int,
    endDate: Int,
    type: Int,
  ): List<EventTable> {
    val _cmd: Function1<SQLiteConnection, List<EventTable>> = { _connection ->
          shiftsBetweenSelectedQuery("\n        SELECT event.* FROM event\n        WHERE date >= ?\n        AND date <= ?\n        AND type = ?\n        AND deleted = 0\n        AND ownerUserId IS NULL\n        \n        AND EXISTS (\n            SELECT 1 FROM calendar \n            WHERE calendar.id = event.calendarId \n            AND (calendar.ownerUserId = event.ownerUserId OR (calendar.ownerUserId IS NULL AND event.ownerUserId IS NULL))\n            AND calendar.selected = 1\n            AND calendar.deleted = 0\n        )\n\n        ORDER BY date ASC, type ASC, allDay DESC, startTime ASC, cloudLastModified ASC\n    ", startDate, endDate, type, this, _connection)
        }
    return performSuspending(__db, true, true, _cmd)
  }

  // Runs the default EventDao implementation inside a transaction.
  public override suspend fun insertBreaks(breaks: List<BreakTable>) {
    // The transaction makes the inherited body's statements commit together, and a failure rolls
    // all of them back.
    performInTransactionSuspending(__db) {
      super@EventDao_Impl.insertBreaks(breaks)
    }
  }

  public override suspend fun insertNotifications(notifications: List<NotificationTable>) {
    performInTransactionSuspending(__db) {
      super@EventDao_Impl.insertNotifications(notifications)
    }
  }

  /**
   * With an ignore conflict strategy, Room returns the new row id, or -1 when the row was skipped.
   */
  public override suspend fun insertOrIgnore(item: EventTable): Long {
    val _cmd: Function1<SQLiteConnection, Long> = { _connection ->
          insertOrIgnoreQuery(this, item, _connection)
        }
    return performSuspending(__db, false, true, _cmd)
  }

  public override suspend fun insertOrIgnoreLocally(item: EventTable): Long {
    return performInTransactionSuspending(__db) {
      super@EventDao_Impl.insertOrIgnoreLocally(item)
    }
  }

  /**
   * Deletes at most the break with this uuid under this event. A uuid under another event is left
   * alone.
   */
  public override suspend fun internalDeleteBreak(eventId: Long, breakUuid: String) {
    val _sql: String = "DELETE FROM break WHERE eventId = ? AND breakUuid = ?"
    val _cmd: Function1<SQLiteConnection, Unit> = { _connection ->
          deleteBreakQuery(_sql, eventId, breakUuid, _connection)
        }
    performSuspending(__db, false, true, _cmd)
  }

  public override suspend fun internalDeleteBreaksForEvents(eventIds: List<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM break WHERE eventId IN (")
    val _inputSize: Int = eventIds.size
    // An empty list deletes nothing. A list longer than SQLite's limit on bound variables makes
    // the statement fail.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _cmd: Function1<SQLiteConnection, Unit> = { _connection ->
          deleteBreaksForEventsQuery(_sql, eventIds, _connection)
        }
    performSuspending(__db, false, true, _cmd)
  }

  public override suspend fun internalDeleteNotificationsForEvents(eventIds: List<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM notification WHERE eventId IN (")
    val _inputSize: Int = eventIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _cmd: Function1<SQLiteConnection, Unit> = { _connection ->
          deleteNotificationsForEventsQuery(_sql, eventIds, _connection)
        }
    performSuspending(__db, false, true, _cmd)
  }

  public override suspend fun internalInsertBreaks(breaks: List<BreakTable>) {
    val _cmd: Function1<SQLiteConnection, Unit> = { _connection ->
          insertBreaksQuery(this, breaks, _connection)
        }
    performSuspending(__db, false, true, _cmd)
  }

  public override suspend fun internalInsertNotifications(notifications: List<NotificationTable>) {
    val _cmd: Function1<SQLiteConnection, Unit> = { _connection ->
          insertNotificationsQuery(this, notifications, _connection)
        }
    performSuspending(__db, false, true, _cmd)
  }

  /**
   * Runs the inherited replace in one transaction, so a failure part-way leaves the event's
   * existing breaks as they were.
   */
  public override suspend fun internalReplaceBreaksForEvent(eventId: Long, breaks: List<BreakTable>) {
    performInTransactionSuspending(__db) {
      super@EventDao_Impl.internalReplaceBreaksForEvent(eventId, breaks)
    }
  }
}
