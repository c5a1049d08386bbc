/*
 * Stores and reads the calendar rows whose ownerUserId is NULL in the `calendar` table of a Room
 * database. Writes either insert a whole CalendarTable through an insert adapter or run a
 * one-parameter UPDATE. Reads prepare a SELECT, find each column by name, and turn the first row
 * into a CalendarTable. Column values pass through DatabaseTypeConverters on the way in and out,
 * so each encoder and its decoder must stay inverse. Every prepared statement is closed in a
 * finally block, and all work goes through the shared __db.
 */
package app.zentalin.calendar.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import app.zentalin.calendar.domain.OwnerUserId
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.data.room.DatabaseTypeConverters

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

public class DefaultCalendarDao_Impl(
  private val __db: RoomDatabase,
) : DefaultCalendarDao {
  /**
   * OR REPLACE deletes any row that clashes on a unique constraint before inserting, so the call
   * acts as an upsert. nullif(?, 0) turns an id of 0 into NULL, which lets SQLite assign a fresh
   * rowid. For example, id 0 becomes NULL and gets a new id, while id 5 is written as 5.
   */
  private val insertAdapterOfCalendarTable: EntityInsertAdapter<CalendarTable> = object : EntityInsertAdapter<CalendarTable>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `calendar` (`id`,`syncStatus`,`lastSyncDate`,`name`,`color`,`ownerUserId`,`selected`,`selectedEventTypes`,`reSyncDate`,`lastSyncSchemaVersion`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

    // Placeholder indexes start at 1 and must follow the column order listed in createQuery.
    // Reordering either side silently puts values into the wrong columns.
    protected override fun bind(statement: SQLiteStatement, entity: CalendarTable) {
      statement.bindLong(1, entity.id)
      // The status is stored as text. The readers below decode it with toSyncStatus.
      statement.bindText(2, DatabaseTypeConverters.fromSyncStatus(entity.syncStatus))
      val _tmpLastSyncDate: String? = entity.lastSyncDate
      if (_tmpLastSyncDate == null) {
        statement.bindNull(3)
      } else {
        statement.bindText(3, _tmpLastSyncDate)
      }
      statement.bindText(4, entity.name)
      statement.bindText(5, entity.color)
      // The owner is unwrapped to its raw value. A null owner is bound as SQL NULL, which is the
      // only value the IS NULL filters in the other methods match.
      val _tmpOwnerUserId: String? = entity.ownerUserId?.value
      if (_tmpOwnerUserId == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpOwnerUserId)
      }
      // Booleans are stored as 1 or 0. The readers treat any nonzero value as true.
      val _tmp: Int = if (entity.selected) 1 else 0
      statement.bindLong(7, _tmp.toLong())
      // The whole event-type list is packed into one text column. It is decoded with
      // stringToEventTypes.
      statement.bindText(8, DatabaseTypeConverters.eventTypesToString(entity.selectedEventTypes))
      val _tmpReSyncDate: String? = entity.reSyncDate
      if (_tmpReSyncDate == null) {
        statement.bindNull(9)
      } else {
        statement.bindText(9, _tmpReSyncDate)
      }
      statement.bindLong(10, entity.lastSyncSchemaVersion.toLong())
    }
  }

  /**
   * Runs on a writable connection inside a transaction (read-only false, transaction true).
   */
  public override suspend fun insertCalendar(calendarTable: CalendarTable): Unit = performSuspending(__db, false, true) { _connection ->
    insertAdapterOfCalendarTable.insert(_connection, calendarTable)
  }

  /**
   * Emits the result of this query, then queries and emits again each time Room reports the
   * `calendar` table as changed. There is no ORDER BY, so if several rows match, only the first
   * one SQLite returns is mapped.
   */
  public override fun observeCalendar(): Flow<CalendarTable?> {
    val _sql: String = "SELECT * FROM calendar WHERE ownerUserId IS NULL"
    return createFlow(__db, false, arrayOf("calendar")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SELECT * gives no fixed column order, so each index is looked up by name. A missing
        // column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfLastSyncDate: Int = getColumnIndexOrThrow(_stmt, "lastSyncDate")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
        val _columnIndexOfSelected: Int = getColumnIndexOrThrow(_stmt, "selected")
        val _columnIndexOfSelectedEventTypes: Int = getColumnIndexOrThrow(_stmt, "selectedEventTypes")
        val _columnIndexOfReSyncDate: Int = getColumnIndexOrThrow(_stmt, "reSyncDate")
        val _columnIndexOfLastSyncSchemaVersion: Int = getColumnIndexOrThrow(_stmt, "lastSyncSchemaVersion")
        val _result: CalendarTable?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSyncStatus: SyncStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfSyncStatus)
          _tmpSyncStatus = DatabaseTypeConverters.toSyncStatus(_tmp)
          val _tmpLastSyncDate: String?
          if (_stmt.isNull(_columnIndexOfLastSyncDate)) {
            _tmpLastSyncDate = null
          } else {
            _tmpLastSyncDate = _stmt.getText(_columnIndexOfLastSyncDate)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpOwnerUserId: OwnerUserId?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmpOwnerUserId = null
          } else {
            // Because of the IS NULL filter, matched rows hold NULL here. In practice this branch
            // yields a null owner.
            _tmpOwnerUserId = OwnerUserId(_stmt.getText(_columnIndexOfOwnerUserId))
          }
          val _tmpSelected: Boolean
          val _tmp_1: Int
          // The stored 1 or 0 is read back as Long and compared against zero, so 1 maps to true
          // and 0 to false.
          _tmp_1 = _stmt.getLong(_columnIndexOfSelected).toInt()
          _tmpSelected = _tmp_1 != 0
          val _tmpSelectedEventTypes: List<EventType>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfSelectedEventTypes)
          _tmpSelectedEventTypes = DatabaseTypeConverters.stringToEventTypes(_tmp_2)
          val _tmpReSyncDate: String?
          if (_stmt.isNull(_columnIndexOfReSyncDate)) {
            _tmpReSyncDate = null
          } else {
            _tmpReSyncDate = _stmt.getText(_columnIndexOfReSyncDate)
          }
          val _tmpLastSyncSchemaVersion: Int
          // The value is written as a widened Int. Reading it back narrows the Long with toInt().
          _tmpLastSyncSchemaVersion = _stmt.getLong(_columnIndexOfLastSyncSchemaVersion).toInt()
          _result = CalendarTable(
              id = _tmpId,
              syncStatus = _tmpSyncStatus,
              lastSyncDate = _tmpLastSyncDate,
              name = _tmpName,
              color = _tmpColor,
              ownerUserId = _tmpOwnerUserId,
              selected = _tmpSelected,
              selectedEventTypes = _tmpSelectedEventTypes,
              reSyncDate = _tmpReSyncDate,
              lastSyncSchemaVersion = _tmpLastSyncSchemaVersion,
          )
        } else {
          _result = null
        }
        return@createFlow _result
      } finally {
        // Closing in finally releases the statement even when a converter or getText throws
        // partway through mapping.
        _stmt.close()
      }
    }
  }

  /**
   * Gives a one-time snapshot of the same query as observeCalendar, using the same column mapping.
   * It runs read-only and outside a transaction. Any change to the mapping in one method must be
   * made in the other.
   */
  public override suspend fun getCalendar(): CalendarTable? {
    val _sql: String = "SELECT * FROM calendar WHERE ownerUserId IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfLastSyncDate: Int = getColumnIndexOrThrow(_stmt, "lastSyncDate")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
        val _columnIndexOfSelected: Int = getColumnIndexOrThrow(_stmt, "selected")
        val _columnIndexOfSelectedEventTypes: Int = getColumnIndexOrThrow(_stmt, "selectedEventTypes")
        val _columnIndexOfReSyncDate: Int = getColumnIndexOrThrow(_stmt, "reSyncDate")
        val _columnIndexOfLastSyncSchemaVersion: Int = getColumnIndexOrThrow(_stmt, "lastSyncSchemaVersion")
        val _result: CalendarTable?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSyncStatus: SyncStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfSyncStatus)
          _tmpSyncStatus = DatabaseTypeConverters.toSyncStatus(_tmp)
          val _tmpLastSyncDate: String?
          if (_stmt.isNull(_columnIndexOfLastSyncDate)) {
            _tmpLastSyncDate = null
          } else {
            _tmpLastSyncDate = _stmt.getText(_columnIndexOfLastSyncDate)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpOwnerUserId: OwnerUserId?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmpOwnerUserId = null
          } else {
            _tmpOwnerUserId = OwnerUserId(_stmt.getText(_columnIndexOfOwnerUserId))
          }
          val _tmpSelected: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfSelected).toInt()
          _tmpSelected = _tmp_1 != 0
          val _tmpSelectedEventTypes: List<EventType>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfSelectedEventTypes)
          _tmpSelectedEventTypes = DatabaseTypeConverters.stringToEventTypes(_tmp_2)
          val _tmpReSyncDate: String?
          if (_stmt.isNull(_columnIndexOfReSyncDate)) {
            _tmpReSyncDate = null
          } else {
            _tmpReSyncDate = _stmt.getText(_columnIndexOfReSyncDate)
          }
          val _tmpLastSyncSchemaVersion: Int
          _tmpLastSyncSchemaVersion = _stmt.getLong(_columnIndexOfLastSyncSchemaVersion).toInt()
          _result = CalendarTable(
              id = _tmpId,
              syncStatus = _tmpSyncStatus,
              lastSyncDate = _tmpLastSyncDate,
              name = _tmpName,
              color = _tmpColor,
              ownerUserId = _tmpOwnerUserId,
              selected = _tmpSelected,
              selectedEventTypes = _tmpSelectedEventTypes,
              reSyncDate = _tmpReSyncDate,
              lastSyncSchemaVersion = _tmpLastSyncSchemaVersion,
          )
        } else {
          _result = null
        }
        // The last expression of the block is what performSuspending returns. This is either the
        // mapped row or null when nothing matched.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the selected flag on every row with a NULL owner. If no such row exists, the statement
   * changes nothing and raises no error, because the result of step() is ignored.
   */
  public override suspend fun updateSelected(selected: Boolean) {
    val _sql: String = "UPDATE calendar SET selected = ? WHERE ownerUserId IS NULL"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The statement has one placeholder, so the only bind goes to index 1.
        var _argIndex: Int = 1
        val _tmp: Int = if (selected) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The list is encoded with the same eventTypesToString used by the insert adapter. This keeps
   * the column readable by stringToEventTypes.
   */
  public override suspend fun updateSelectedEventTypes(selectedElements: List<*>) {
    val _sql: String = "UPDATE calendar SET selectedEventTypes = ? WHERE ownerUserId IS NULL"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, DatabaseTypeConverters.eventTypesToString(selectedElements))
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The caller's string is stored in lastSyncDate unchanged. Readers return it as the same String.
   */
  public override suspend fun updateAfterSync(lastSynced: String) {
    // lastSyncSchemaVersion is always set to 2 by this statement, whatever version the row held
    // before. Only lastSyncDate comes from the caller.
    val _sql: String = "\n        UPDATE calendar SET\n        lastSyncDate = ?,\n        lastSyncSchemaVersion = 2\n        WHERE ownerUserId IS NULL\n        "
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, lastSynced)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The status arrives as a raw String and skips fromSyncStatus. It must therefore already be in
   * the form toSyncStatus accepts, since every later read passes this column through it.
   */
  public override suspend fun updateSyncStatus(syncStatus: String) {
    val _sql: String = "UPDATE calendar SET syncStatus = ? WHERE ownerUserId IS NULL"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, syncStatus)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports no converter classes that the database must supply. The converters used above are
   * called directly on DatabaseTypeConverters.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
