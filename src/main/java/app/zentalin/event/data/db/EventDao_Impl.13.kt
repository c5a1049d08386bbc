package app.zentalin.event.data.db

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import app.zentalin.shared.data.db.BreakTable
import app.zentalin.shared.data.db.NotificationTable
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class EventDao_Impl(
  private val __db: RoomDatabase,
) : EventDao() {
  /**
   * Returns non-deleted events in three cases: starting inside the range; non-recurring and
   * overlapping it (starts on or before endDate, ends on or after startDate); or recurring and
   * starting on or before endDate. Each must also belong to a selected, non-deleted calendar.
   */
  public override fun observeShiftsAndEventsBetweenSelected(
    startDate: Int,
    endDate: Int,
    eventType: Int,
    shiftType: Int,
  ): Flow<List<EventTable>> = createFlow(__db, true, arrayOf(
      "break",
      "template",
      "calendar",
      "notification",
      "owner_user",
      "event"
  )) { connection ->
    queryShiftsAndEventsBetweenSelected("\n            SELECT event.* FROM event\n            \n    WHERE (\n        (\n            date >= ?\n            AND date <= ?\n            AND deleted = 0\n            AND event.type = ?\n        ) OR (\n            event.type = ?\n            AND date <= ?\n            AND endDate >= ?\n            AND recurrenceRule IS NULL\n            AND deleted = 0\n        ) OR (\n            event.type = ?\n            AND date <= ?\n            AND recurrenceRule IS NOT NULL\n            AND deleted = 0\n        )\n)\n\n            \n        AND EXISTS (\n            SELECT 1 FROM calendar \n            WHERE calendar.id = event.calendarId \n            AND (calendar.ownerUserId = event.ownerUserId OR (calendar.ownerUserId IS NULL AND event.ownerUserId IS NULL))\n            AND calendar.selected = 1\n            AND calendar.deleted = 0\n        )\n\n        ",
        startDate, endDate, shiftType, eventType, this, connection)
  }

  /**
   * The flow re-queries whenever any listed table changes, not only event.
   */
  public override fun observeShiftsBetweenSelected(
    startDate: Int,
    endDate: Int,
    type: Int,
  ): Flow<List<EventTable>> = createFlow(__db, true, arrayOf(
      "break",
      "template",
      "calendar",
      "notification",
      "owner_user",
      "event"
  )) { connection ->
    queryShiftsBetweenSelected("\n        SELECT event.* FROM event\n        WHERE date >= ?\n        AND date <= ?\n        AND type = ?\n        AND deleted = 0\n        AND ownerUserId IS NULL\n        \n        AND EXISTS (\n            SELECT 1 FROM calendar \n            WHERE calendar.id = event.calendarId \n            AND (calendar.ownerUserId = event.ownerUserId OR (calendar.ownerUserId IS NULL AND event.ownerUserId IS NULL))\n            AND calendar.selected = 1\n            AND calendar.deleted = 0\n        )\n\n        ORDER BY date ASC, type ASC, allDay DESC, startTime ASC, cloudLastModified ASC\n    ",
        startDate, endDate, type, this, connection)
  }

  /**
   * Same query without the calendar filter, so shifts in unselected or deleted calendars are
   * included. Only rows with no owner user are returned.
   */
  public override fun observeShiftsBetween(
    startDate: Int,
    endDate: Int,
    type: Int,
  ): Flow<List<EventTable>> = createFlow(__db, true, arrayOf(
      "break",
      "template",
      "calendar",
      "notification",
      "owner_user",
      "event"
  )) { connection ->
    queryShiftsBetween("\n        SELECT event.* FROM event\n        WHERE date >= ?\n        AND date <= ?\n        AND type = ?\n        AND deleted = 0\n        AND ownerUserId IS NULL\n        ORDER BY date ASC, type ASC, allDay DESC, startTime ASC, cloudLastModified ASC\n    ",
        startDate, endDate, type, this, connection)
  }

  /**
   * In the owner test AND binds tighter than OR, so a null ownerUserId matches only rows whose
   * owner is NULL, and ownerUserId is bound to both placeholders.
   */
  public override fun observeEvent(uuid: String, ownerUserId: String?): Flow<EventWithRelations?> =
      createFlow(__db, true, arrayOf(
      "break",
      "template",
      "calendar",
      "notification",
      "owner_user",
      "event"
  )) { connection ->
    queryEventWithRelations("\n        SELECT * FROM event\n        WHERE eventUuid = ?\n        AND deleted = 0\n        AND (ownerUserId = ? OR ownerUserId IS NULL AND ? IS NULL)\n        ",
        uuid, ownerUserId, this, connection)
  }

  public override suspend fun internalUpdateBreaks(breaks: List<BreakTable>) {
    // Runs on a writable connection inside a transaction, so a failure part-way leaves no breaks
    // updated.
    return performSuspending(__db, false, true) { _connection ->
      updateBreaksLambda(this, breaks, _connection)
    }
  }

  public override suspend fun internalUpdateStartEndForEvents(
    eventIds: List<Long>,
    startTime: Double,
    endTime: Double,
  ) {
    // One placeholder per id, so the SQL text depends on eventIds.size and is rebuilt on each
    // call. For three ids the clause reads "IN (?,?,?)", bound after startTime and endTime.
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE event SET startTime = ?, endTime = ? WHERE id IN (")
    appendPlaceholders(_stringBuilder, eventIds.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      updateStartEndForEvents(_sql, startTime, endTime, eventIds, _connection)
    }
  }

  public override suspend fun internalUpdateAllDayForEvents(eventIds: List<Long>, allDay: Boolean) {
    // Same per-call build as above; allDay is bound first, then the ids in list order.
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE event SET allDay = ? WHERE id IN (")
    appendPlaceholders(_stringBuilder, eventIds.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      updateAllDayForEvents(_sql, allDay, eventIds, _connection)
    }
  }

  public override suspend fun internalUpdateNotifications(notifications: List<NotificationTable>) {
    return performSuspending(__db, false, true) { _connection ->
      updateNotificationsLambda(this, notifications, _connection)
    }
  }

  // Runs the base implementation inside a single transaction.
  public override suspend fun internalReplaceNotificationsForEvent(
    eventId: Long,
    notifications: List<NotificationTable>,
  ) {
    return performInTransactionSuspending(__db) {
      super@EventDao_Impl.internalReplaceNotificationsForEvent(eventId, notifications)
    }
  }

  /**
   * Runs the base implementation in one transaction, so its statements commit or roll back
   * together.
   */
  public override suspend fun replaceNotificationsForEvent(
    eventId: Long,
    notifications: List<NotificationTable>,
  ) {
    return performInTransactionSuspending(__db) {
      super@EventDao_Impl.replaceNotificationsForEvent(eventId, notifications)
    }
  }

  public override suspend fun updateBreaks(breaks: List<BreakTable>) {
    return performInTransactionSuspending(__db) {
      super@EventDao_Impl.updateBreaks(breaks)
    }
  }

  public override suspend fun updateNotifications(notifications: List<NotificationTable>) {
    return performInTransactionSuspending(__db) {
      super@EventDao_Impl.updateNotifications(notifications)
    }
  }

  public override suspend fun updateOrIgnore(item: EventTable) {
    return performSuspending(__db, false, true) { _connection ->
      updateOrIgnoreItem(this, item, _connection)
    }
  }

  public override suspend fun updateOrIgnore(items: List<EventTable>) {
    return performSuspending(__db, false, true) { _connection ->
      updateOrIgnoreItems(this, items, _connection)
    }
  }

  public override suspend fun updateOrIgnoreLocally(item: EventTable) {
    // Wrapping the base call in a transaction keeps its statements from applying partly if one
    // fails.
    return performInTransactionSuspending(__db) {
      super@EventDao_Impl.updateOrIgnoreLocally(item)
    }
  }

  public override suspend fun updateOrIgnoreLocally(items: List<EventTable>) {
    return performInTransactionSuspending(__db) {
      super@EventDao_Impl.updateOrIgnoreLocally(items)
    }
  }

  public companion object {
    /**
     * This DAO uses no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
