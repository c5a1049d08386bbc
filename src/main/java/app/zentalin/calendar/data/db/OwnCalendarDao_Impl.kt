/*
 * Maps rows of the `calendar` table to CalendarTable objects and back for the OwnCalendarDao
 * contract, running every statement on a connection taken from the RoomDatabase. Writes of whole
 * entities go through three adapters (insert, delete, update) that bind each entity field to
 * positional parameters in a fixed column order. Queries prepare SQL, bind their arguments, step
 * through rows and rebuild CalendarTable values column by column, converting sync status and
 * calendar type through DatabaseTypeConverters and booleans to and from 1/0. Suspend methods run
 * via performSuspending, the two blocking reads via performBlocking, and observe methods return
 * Flows from createFlow that re-run their query whenever Room reports a change to the `calendar`
 * table. Every hand-written SQL statement except modifiedLocally keeps to rows whose ownerUserId
 * is NULL, while the entity adapters and modifiedLocally address rows by the numeric id alone.
 */
package app.zentalin.calendar.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.common.data.room.DatabaseTypeConverters

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Holds one adapter object per kind of entity write, created once with the instance and reused on
 * every call; beyond these and db it keeps no state, so all data lives in the database.
 */
public class OwnCalendarDao_Impl(
  private val db: RoomDatabase,
) : OwnCalendarDao {
  /**
   * Uses INSERT OR REPLACE, so a new row that collides with an existing one on a primary key or
   * unique constraint removes the old row and takes its place instead of failing. The first value
   * is wrapped in nullif(?, 0): an entity with id 0 writes NULL there, which for an integer
   * primary key lets SQLite assign the next row id, while any other id targets exactly that row.
   */
  private val insertAdapter = object : EntityInsertAdapter<CalendarTable>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `calendar` (`id`,`syncStatus`,`lastSyncDate`,`name`,`type`,`color`,`ownerUserId`,`selected`,`reSyncDate`,`lastSyncSchemaVersion`,`calendarId`,`cloudId`,`cloudInSync`,`localLastModified`,`cloudLastModified`,`deleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Binds the sixteen fields at positions 1 to 16 in the same order as the column list in
    // createQuery; adding or moving a column means renumbering every later bind here and in the
    // update adapter. Absent nullable text binds SQL NULL, booleans bind 1 or 0, and the calendar
    // type binds as the integer that fromCalendarType returns.
    protected override fun bind(statement: SQLiteStatement, entity: CalendarTable) {
        statement.bindLong(1, entity.id)
        // Sync status is stored as the text the converter produces; every read maps it back with
        // toSyncStatus, so the two directions must stay in agreement.
        statement.bindText(2, DatabaseTypeConverters.fromSyncStatus(entity.syncStatus))
        val _tmpLastSyncDate: String? = entity.lastSyncDate
        if (_tmpLastSyncDate == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpLastSyncDate)
        }
        statement.bindText(4, entity.name)
        statement.bindLong(5, DatabaseTypeConverters.fromCalendarType(entity.type).toLong())
        statement.bindText(6, entity.color)
        // The owner is unwrapped to its inner text; a null owner writes NULL, and only rows
        // written that way are seen by the calendarId-based queries and updates in this class.
        val _tmpOwnerUserId: OwnerUserId? = entity.ownerUserId
        if (_tmpOwnerUserId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpOwnerUserId.value)
        }
        // Booleans are stored as integers, 1 for true and 0 for false; the read path treats any
        // nonzero value as true.
        val _tmp: Int = if (entity.selected) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmpReSyncDate: String? = entity.reSyncDate
        if (_tmpReSyncDate == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpReSyncDate)
        }
        // The schema version is widened from Int to Long for binding; reads narrow it back with
        // toInt.
        statement.bindLong(10, entity.lastSyncSchemaVersion.toLong())
        // A calendarId whose inner value is null stops the bind with an IllegalStateException from
        // error(), so the statement never executes and the surrounding transaction is not
        // committed.
        val _tmpCalendarId: String? = entity.calendarId.value
        if (_tmpCalendarId == null) {
          error("Cannot bind NULLABLE value 'value' of inline class 'CalendarId' to a NOT NULL column.")
        } else {
          statement.bindText(11, _tmpCalendarId)
        }
        val _tmpCloudId: String? = entity.cloudId
        if (_tmpCloudId == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpCloudId)
        }
        val _tmp_1: Int = if (entity.cloudInSync) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        // Both modification times are bound as REAL doubles exactly as given, with no unit
        // conversion.
        statement.bindDouble(14, entity.localLastModified)
        statement.bindDouble(15, entity.cloudLastModified)
        val _tmp_2: Int = if (entity.deleted) 1 else 0
        statement.bindLong(16, _tmp_2.toLong())
    }
  }

  /**
   * Deletes by the numeric id alone; ownerUserId, calendarId and every other field of the entity
   * play no part in choosing the row. An id that matches no row deletes nothing and raises no
   * error.
   */
  private val deleteAdapter: EntityDeleteOrUpdateAdapter<CalendarTable> = object :
      EntityDeleteOrUpdateAdapter<CalendarTable>() {
    protected override fun createQuery(): String = "DELETE FROM `calendar` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: CalendarTable) {
        statement.bindLong(1, entity.id)
    }
  }

  /**
   * UPDATE OR ABORT rewrites every column of the row whose id matches; if the new values break a
   * constraint, the statement is aborted and its changes undone, rather than removing the
   * conflicting row as the insert adapter would.
   */
  private val updateAdapter: EntityDeleteOrUpdateAdapter<CalendarTable> = object :
      EntityDeleteOrUpdateAdapter<CalendarTable>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `calendar` SET `id` = ?,`syncStatus` = ?,`lastSyncDate` = ?,`name` = ?,`type` = ?,`color` = ?,`ownerUserId` = ?,`selected` = ?,`reSyncDate` = ?,`lastSyncSchemaVersion` = ?,`calendarId` = ?,`cloudId` = ?,`cloudInSync` = ?,`localLastModified` = ?,`cloudLastModified` = ?,`deleted` = ? WHERE `id` = ?"

    // Positions 1 to 16 mirror the insert adapter's bind one for one, and position 17 feeds the
    // WHERE clause. Because both 1 and 17 take entity.id, the row's id is set to its own value, so
    // this adapter never changes a row's id.
    protected override fun bind(statement: SQLiteStatement, entity: CalendarTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, DatabaseTypeConverters.fromSyncStatus(entity.syncStatus))
        val _tmpLastSyncDate: String? = entity.lastSyncDate
        if (_tmpLastSyncDate == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpLastSyncDate)
        }
        statement.bindText(4, entity.name)
        statement.bindLong(5, DatabaseTypeConverters.fromCalendarType(entity.type).toLong())
        statement.bindText(6, entity.color)
        val _tmpOwnerUserId: OwnerUserId? = entity.ownerUserId
        if (_tmpOwnerUserId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpOwnerUserId.value)
        }
        val _tmp: Int = if (entity.selected) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmpReSyncDate: String? = entity.reSyncDate
        if (_tmpReSyncDate == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpReSyncDate)
        }
        statement.bindLong(10, entity.lastSyncSchemaVersion.toLong())
        val _tmpCalendarId: String? = entity.calendarId.value
        if (_tmpCalendarId == null) {
          error("Cannot bind NULLABLE value 'value' of inline class 'CalendarId' to a NOT NULL column.")
        } else {
          statement.bindText(11, _tmpCalendarId)
        }
        val _tmpCloudId: String? = entity.cloudId
        if (_tmpCloudId == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpCloudId)
        }
        val _tmp_1: Int = if (entity.cloudInSync) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        statement.bindDouble(14, entity.localLastModified)
        statement.bindDouble(15, entity.cloudLastModified)
        val _tmp_2: Int = if (entity.deleted) 1 else 0
        statement.bindLong(16, _tmp_2.toLong())
        // Fills the WHERE id parameter; left unbound it would act as NULL, and `id = NULL` is
        // never true, so no row would change.
        statement.bindLong(17, entity.id)
    }
  }

  /**
   * Runs the insert as a write inside a transaction and returns the row id SQLite reports for the
   * written row. With an entity id of 0 that is the newly assigned id, which is the value delete,
   * update and modifiedLocally later match on.
   */
  public override suspend fun insertAndReplace(calendarTable: CalendarTable): Long = performSuspending(db, false, true) { _connection ->
    val _result: Long = insertAdapter.insertAndReturnId(_connection, calendarTable)
    _result
  }

  /**
   * Deletes inside a write transaction; the affected-row count from handle is dropped, so callers
   * cannot tell whether the row existed.
   */
  public override suspend fun delete(calendar: CalendarTable): Unit = performSuspending(db, false, true) { _connection ->
    deleteAdapter.handle(_connection, calendar)
  }

  /**
   * Updates inside a write transaction; as with delete the changed-row count is discarded, so an
   * entity whose id is absent is a silent no-op.
   */
  public override suspend fun update(calendarTable: CalendarTable): Unit = performSuspending(db, false, true) { _connection ->
    updateAdapter.handle(_connection, calendarTable)
  }

  /**
   * Emits the list of ownerless calendars not marked deleted, in whatever order SQLite yields
   * since the SQL has no ORDER BY. createFlow runs the block when collected and again after each
   * write Room reports on `calendar`, emitting a new list each time, which may equal the previous
   * one.
   */
  public override fun observeCalendarsNotDeleted(): Flow<List<CalendarTable>> {
    val _sql: String =
        "SELECT * FROM calendar WHERE ownerUserId IS NULL AND deleted = 0"
    return createFlow(db, false, arrayOf("calendar")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are resolved by name once per run, before any row is read;
        // getColumnIndexOrThrow throws when the result lacks a named column, so a table missing
        // one fails here rather than partway through the rows.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfLastSyncDate: Int = getColumnIndexOrThrow(_stmt, "lastSyncDate")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
        val _columnIndexOfSelected: Int = getColumnIndexOrThrow(_stmt, "selected")
        val _columnIndexOfReSyncDate: Int = getColumnIndexOrThrow(_stmt, "reSyncDate")
        val _columnIndexOfLastSyncSchemaVersion: Int = getColumnIndexOrThrow(_stmt, "lastSyncSchemaVersion")
        val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        // Starts empty, so a query with no matching rows emits an empty list rather than null.
        val _result: MutableList<CalendarTable> = mutableListOf()
        // Each step() call advances to the next row and returns false after the last one, ending
        // the loop.
        while (_stmt.step()) {
          val _item: CalendarTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSyncStatus: app.zentalin.cloud.domain.models.SyncStatus
          // Read without an isNull check, unlike lastSyncDate, so every row is expected to hold
          // sync status text for toSyncStatus.
          _tmpSyncStatus = DatabaseTypeConverters.toSyncStatus(_stmt.getText(_columnIndexOfSyncStatus))
          val _tmpLastSyncDate: String?
          if (_stmt.isNull(_columnIndexOfLastSyncDate)) {
            _tmpLastSyncDate = null
          } else {
            _tmpLastSyncDate = _stmt.getText(_columnIndexOfLastSyncDate)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpType: app.zentalin.calendar.domain.models.CalendarType
          // The stored integer is narrowed to Int and passed to toCalendarType, the inverse of the
          // fromCalendarType call used when binding.
          _tmpType = DatabaseTypeConverters.toCalendarType(_stmt.getLong(_columnIndexOfType).toInt())
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpOwnerUserId: OwnerUserId?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmpOwnerUserId = null
          } else {
            // Given this query's WHERE clause the owner column is always NULL here, so this branch
            // yields null on every row of this result.
            _tmpOwnerUserId = OwnerUserId(_stmt.getText(_columnIndexOfOwnerUserId))
          }
          val _tmpSelected: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSelected).toInt()
          // Any nonzero value reads as true, so a stored 2 would come back as selected; writes in
          // this class only store 0 or 1.
          _tmpSelected = _tmp != 0
          val _tmpReSyncDate: String?
          if (_stmt.isNull(_columnIndexOfReSyncDate)) {
            _tmpReSyncDate = null
          } else {
            _tmpReSyncDate = _stmt.getText(_columnIndexOfReSyncDate)
          }
          val _tmpLastSyncSchemaVersion: Int
          _tmpLastSyncSchemaVersion = _stmt.getLong(_columnIndexOfLastSyncSchemaVersion).toInt()
          val _tmpCalendarId: CalendarId
          // Rebuilt from text without a null check, consistent with the binds that refuse to write
          // a null calendarId.
          _tmpCalendarId = CalendarId(_stmt.getText(_columnIndexOfCalendarId))
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp_1 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpDeleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_2 != 0
          // Values go to the CalendarTable constructor by position, so this argument order has to
          // follow the constructor's parameter order, which here matches the column order.
          _item =
              CalendarTable(_tmpId,_tmpSyncStatus,_tmpLastSyncDate,_tmpName,_tmpType,_tmpColor,_tmpOwnerUserId,_tmpSelected,_tmpReSyncDate,_tmpLastSyncSchemaVersion,_tmpCalendarId,_tmpCloudId,_tmpCloudInSync,_tmpLocalLastModified,_tmpCloudLastModified,_tmpDeleted)
          _result.add(_item)
        }
        // The finished list is the block's result and becomes the Flow's next emission.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same row mapping as observeCalendarsNotDeleted, narrowed to one calendar type; the type is
   * captured when the Flow is built and bound again on every re-run.
   */
  public override fun observeCalendarsForTypeNotDeleted(type: CalendarType): Flow<List<CalendarTable>> {
    val _sql: String =
        "SELECT * FROM calendar WHERE ownerUserId IS NULL AND type = ? AND deleted = 0"
    return createFlow(db, false, arrayOf("calendar")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The type is bound as the converter's integer, matching what the adapters store. Example:
        // if fromCalendarType maps the given type to 2, only rows with type = 2 are emitted.
        _stmt.bindLong(_argIndex, DatabaseTypeConverters.fromCalendarType(type).toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfLastSyncDate: Int = getColumnIndexOrThrow(_stmt, "lastSyncDate")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
        val _columnIndexOfSelected: Int = getColumnIndexOrThrow(_stmt, "selected")
        val _columnIndexOfReSyncDate: Int = getColumnIndexOrThrow(_stmt, "reSyncDate")
        val _columnIndexOfLastSyncSchemaVersion: Int = getColumnIndexOrThrow(_stmt, "lastSyncSchemaVersion")
        val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: MutableList<CalendarTable> = mutableListOf()
        while (_stmt.step()) {
          val _item: CalendarTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSyncStatus: app.zentalin.cloud.domain.models.SyncStatus
          _tmpSyncStatus = DatabaseTypeConverters.toSyncStatus(_stmt.getText(_columnIndexOfSyncStatus))
          val _tmpLastSyncDate: String?
          if (_stmt.isNull(_columnIndexOfLastSyncDate)) {
            _tmpLastSyncDate = null
          } else {
            _tmpLastSyncDate = _stmt.getText(_columnIndexOfLastSyncDate)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpType: CalendarType
          _tmpType = DatabaseTypeConverters.toCalendarType(_stmt.getLong(_columnIndexOfType).toInt())
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpOwnerUserId: OwnerUserId?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmpOwnerUserId = null
          } else {
            _tmpOwnerUserId = OwnerUserId(_stmt.getText(_columnIndexOfOwnerUserId))
          }
          val _tmpSelected: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSelected).toInt()
          _tmpSelected = _tmp != 0
          val _tmpReSyncDate: String?
          if (_stmt.isNull(_columnIndexOfReSyncDate)) {
            _tmpReSyncDate = null
          } else {
            _tmpReSyncDate = _stmt.getText(_columnIndexOfReSyncDate)
          }
          val _tmpLastSyncSchemaVersion: Int
          _tmpLastSyncSchemaVersion = _stmt.getLong(_columnIndexOfLastSyncSchemaVersion).toInt()
          val _tmpCalendarId: CalendarId
          _tmpCalendarId = CalendarId(_stmt.getText(_columnIndexOfCalendarId))
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp_1 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpDeleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_2 != 0
          _item =
              CalendarTable(_tmpId,_tmpSyncStatus,_tmpLastSyncDate,_tmpName,_tmpType,_tmpColor,_tmpOwnerUserId,_tmpSelected,_tmpReSyncDate,_tmpLastSyncSchemaVersion,_tmpCalendarId,_tmpCloudId,_tmpCloudInSync,_tmpLocalLastModified,_tmpCloudLastModified,_tmpDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits how many ownerless, not-deleted calendars of one type exist, recomputed after each
   * change Room reports on the table.
   */
  public override fun observeCalendarCountForTypeNotDeleted(type: CalendarType): Flow<Int> {
    val _sql: String =
        "SELECT COUNT(*) FROM calendar WHERE ownerUserId IS NULL AND type = ? AND deleted = 0"
    return createFlow(db, false, arrayOf("calendar")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, DatabaseTypeConverters.fromCalendarType(type).toLong())
        val _result: Int
        // COUNT(*) without GROUP BY yields exactly one row even when nothing matches, in which
        // case that row holds 0; the else branch returning 0 is only reached if no row comes back
        // at all.
        if (_stmt.step()) {
          val _tmp: Int
          // The count is read as Long from column 0 and narrowed to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the calendarId of each ownerless row with selected = 1; the query has no deleted filter,
   * so a calendar marked deleted that is still selected stays in the list.
   */
  public override fun observeSelectedCalendarIds(): Flow<List<CalendarId>> {
    val _sql: String =
        "SELECT calendarId FROM calendar WHERE ownerUserId IS NULL AND selected = 1"
    return createFlow(db, false, arrayOf("calendar")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<CalendarId> = mutableListOf()
        while (_stmt.step()) {
          val _item: CalendarId
          // The single selected column sits at index 0, so no lookup by name is needed.
          _item = CalendarId(_stmt.getText(0))
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Blocking counterpart of observeCalendarCountForTypeNotDeleted: performBlocking runs the
   * read-only, non-transactional query and returns the count only when it finishes, holding the
   * calling thread meanwhile.
   */
  public override fun getCalendarCountForTypeNotDeleted(type: CalendarType): Int {
    val _sql: String =
        "SELECT COUNT(*) FROM calendar WHERE ownerUserId IS NULL AND type = ? AND deleted = 0"
    // The flags mark this as a read-only call outside a transaction, unlike the writes, which pass
    // not-read-only and in-transaction.
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, DatabaseTypeConverters.fromCalendarType(type).toLong())
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Blocking one-shot read of the same rows observeCalendarsForTypeNotDeleted emits; it returns
   * them once and does not follow later changes.
   */
  public override fun getCalendarsForTypeNotDeleted(type: CalendarType): List<CalendarTable> {
    val _sql: String =
        "SELECT * FROM calendar WHERE ownerUserId IS NULL AND type = ? AND deleted = 0"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // One parameter only, the type integer at position 1.
        _stmt.bindLong(_argIndex, DatabaseTypeConverters.fromCalendarType(type).toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfLastSyncDate: Int = getColumnIndexOrThrow(_stmt, "lastSyncDate")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
        val _columnIndexOfSelected: Int = getColumnIndexOrThrow(_stmt, "selected")
        val _columnIndexOfReSyncDate: Int = getColumnIndexOrThrow(_stmt, "reSyncDate")
        val _columnIndexOfLastSyncSchemaVersion: Int = getColumnIndexOrThrow(_stmt, "lastSyncSchemaVersion")
        val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: MutableList<CalendarTable> = mutableListOf()
        while (_stmt.step()) {
          val _item: CalendarTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSyncStatus: app.zentalin.cloud.domain.models.SyncStatus
          _tmpSyncStatus = DatabaseTypeConverters.toSyncStatus(_stmt.getText(_columnIndexOfSyncStatus))
          val _tmpLastSyncDate: String?
          if (_stmt.isNull(_columnIndexOfLastSyncDate)) {
            _tmpLastSyncDate = null
          } else {
            _tmpLastSyncDate = _stmt.getText(_columnIndexOfLastSyncDate)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpType: CalendarType
          _tmpType = DatabaseTypeConverters.toCalendarType(_stmt.getLong(_columnIndexOfType).toInt())
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpOwnerUserId: OwnerUserId?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmpOwnerUserId = null
          } else {
            _tmpOwnerUserId = OwnerUserId(_stmt.getText(_columnIndexOfOwnerUserId))
          }
          val _tmpSelected: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSelected).toInt()
          _tmpSelected = _tmp != 0
          val _tmpReSyncDate: String?
          if (_stmt.isNull(_columnIndexOfReSyncDate)) {
            _tmpReSyncDate = null
          } else {
            _tmpReSyncDate = _stmt.getText(_columnIndexOfReSyncDate)
          }
          val _tmpLastSyncSchemaVersion: Int
          _tmpLastSyncSchemaVersion = _stmt.getLong(_columnIndexOfLastSyncSchemaVersion).toInt()
          val _tmpCalendarId: CalendarId
          _tmpCalendarId = CalendarId(_stmt.getText(_columnIndexOfCalendarId))
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp_1 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpDeleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_2 != 0
          _item =
              CalendarTable(_tmpId,_tmpSyncStatus,_tmpLastSyncDate,_tmpName,_tmpType,_tmpColor,_tmpOwnerUserId,_tmpSelected,_tmpReSyncDate,_tmpLastSyncSchemaVersion,_tmpCalendarId,_tmpCloudId,_tmpCloudInSync,_tmpLocalLastModified,_tmpCloudLastModified,_tmpDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up the ownerless row with this calendarId, including one marked deleted since deleted is
   * not filtered, and returns null when none matches.
   */
  public override suspend fun findCalendar(calendarId: CalendarId): CalendarTable? {
    val _sql: String =
        "SELECT * FROM calendar WHERE ownerUserId IS NULL AND calendarId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The inline class is unwrapped to its text before binding.
        val _tmpValue: String? = calendarId.value
        if (_tmpValue == null) {
          // A null inner value is rejected with IllegalStateException before the query runs;
          // binding NULL instead would match nothing, because `calendarId = NULL` is never true.
          error("Cannot bind NULLABLE value 'value' of inline class 'CalendarId' to a NOT NULL column.")
        } else {
          _stmt.bindText(_argIndex, _tmpValue)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfLastSyncDate: Int = getColumnIndexOrThrow(_stmt, "lastSyncDate")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
        val _columnIndexOfSelected: Int = getColumnIndexOrThrow(_stmt, "selected")
        val _columnIndexOfReSyncDate: Int = getColumnIndexOrThrow(_stmt, "reSyncDate")
        val _columnIndexOfLastSyncSchemaVersion: Int = getColumnIndexOrThrow(_stmt, "lastSyncSchemaVersion")
        val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: CalendarTable?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSyncStatus: app.zentalin.cloud.domain.models.SyncStatus
          _tmpSyncStatus = DatabaseTypeConverters.toSyncStatus(_stmt.getText(_columnIndexOfSyncStatus))
          val _tmpLastSyncDate: String?
          if (_stmt.isNull(_columnIndexOfLastSyncDate)) {
            _tmpLastSyncDate = null
          } else {
            _tmpLastSyncDate = _stmt.getText(_columnIndexOfLastSyncDate)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpType: app.zentalin.calendar.domain.models.CalendarType
          _tmpType = DatabaseTypeConverters.toCalendarType(_stmt.getLong(_columnIndexOfType).toInt())
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpOwnerUserId: OwnerUserId?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmpOwnerUserId = null
          } else {
            _tmpOwnerUserId = OwnerUserId(_stmt.getText(_columnIndexOfOwnerUserId))
          }
          val _tmpSelected: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSelected).toInt()
          _tmpSelected = _tmp != 0
          val _tmpReSyncDate: String?
          if (_stmt.isNull(_columnIndexOfReSyncDate)) {
            _tmpReSyncDate = null
          } else {
            _tmpReSyncDate = _stmt.getText(_columnIndexOfReSyncDate)
          }
          val _tmpLastSyncSchemaVersion: Int
          _tmpLastSyncSchemaVersion = _stmt.getLong(_columnIndexOfLastSyncSchemaVersion).toInt()
          val _tmpCalendarId: CalendarId
          _tmpCalendarId = CalendarId(_stmt.getText(_columnIndexOfCalendarId))
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp_1 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpDeleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_2 != 0
          _result =
              CalendarTable(_tmpId,_tmpSyncStatus,_tmpLastSyncDate,_tmpName,_tmpType,_tmpColor,_tmpOwnerUserId,_tmpSelected,_tmpReSyncDate,_tmpLastSyncSchemaVersion,_tmpCalendarId,_tmpCloudId,_tmpCloudInSync,_tmpLocalLastModified,_tmpCloudLastModified,_tmpDeleted)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot counterpart of observeSelectedCalendarIds with the same SQL, so rows marked deleted
   * but still selected are included.
   */
  public override suspend fun getSelectedCalendarIds(): List<CalendarId> {
    val _sql: String =
        "SELECT calendarId FROM calendar WHERE ownerUserId IS NULL AND selected = 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<CalendarId> = mutableListOf()
        while (_stmt.step()) {
          val _item: CalendarId
          // The one selected column is read from index 0 and wrapped back into CalendarId.
          _item = CalendarId(_stmt.getText(0))
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the numeric id of the ownerless row with this calendarId, or 0 when no row matches; a
   * miss does not throw. Because the insert adapter turns an id of 0 into NULL, an entity carrying
   * a returned 0 is inserted as a new row by insertAndReplace rather than replacing one.
   */
  public override suspend fun requireCalendarId(calendarId: CalendarId): Long {
    val _sql: String =
        "SELECT id FROM calendar WHERE ownerUserId IS NULL AND calendarId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmpValue: String? = calendarId.value
        if (_tmpValue == null) {
          error("Cannot bind NULLABLE value 'value' of inline class 'CalendarId' to a NOT NULL column.")
        } else {
          _stmt.bindText(_argIndex, _tmpValue)
        }
        val _result: Long
        if (_stmt.step()) {
          // The id comes from column 0, the only selected column; extra matching rows are not
          // read.
          _result = _stmt.getLong(0)
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every ownerless row with no type or deleted filter; it is the only list of full rows
   * here that keeps rows with deleted = 1.
   */
  public override suspend fun getCalendars(): List<CalendarTable> {
    val _sql: String =
        "SELECT * FROM calendar WHERE ownerUserId IS NULL"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfLastSyncDate: Int = getColumnIndexOrThrow(_stmt, "lastSyncDate")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
        val _columnIndexOfSelected: Int = getColumnIndexOrThrow(_stmt, "selected")
        val _columnIndexOfReSyncDate: Int = getColumnIndexOrThrow(_stmt, "reSyncDate")
        val _columnIndexOfLastSyncSchemaVersion: Int = getColumnIndexOrThrow(_stmt, "lastSyncSchemaVersion")
        val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: MutableList<CalendarTable> = mutableListOf()
        while (_stmt.step()) {
          val _item: CalendarTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSyncStatus: app.zentalin.cloud.domain.models.SyncStatus
          _tmpSyncStatus = DatabaseTypeConverters.toSyncStatus(_stmt.getText(_columnIndexOfSyncStatus))
          val _tmpLastSyncDate: String?
          if (_stmt.isNull(_columnIndexOfLastSyncDate)) {
            _tmpLastSyncDate = null
          } else {
            _tmpLastSyncDate = _stmt.getText(_columnIndexOfLastSyncDate)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpType: app.zentalin.calendar.domain.models.CalendarType
          _tmpType = DatabaseTypeConverters.toCalendarType(_stmt.getLong(_columnIndexOfType).toInt())
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpOwnerUserId: OwnerUserId?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmpOwnerUserId = null
          } else {
            _tmpOwnerUserId = OwnerUserId(_stmt.getText(_columnIndexOfOwnerUserId))
          }
          val _tmpSelected: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSelected).toInt()
          _tmpSelected = _tmp != 0
          val _tmpReSyncDate: String?
          if (_stmt.isNull(_columnIndexOfReSyncDate)) {
            _tmpReSyncDate = null
          } else {
            _tmpReSyncDate = _stmt.getText(_columnIndexOfReSyncDate)
          }
          val _tmpLastSyncSchemaVersion: Int
          _tmpLastSyncSchemaVersion = _stmt.getLong(_columnIndexOfLastSyncSchemaVersion).toInt()
          val _tmpCalendarId: CalendarId
          _tmpCalendarId = CalendarId(_stmt.getText(_columnIndexOfCalendarId))
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp_1 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpDeleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_2 != 0
          _item =
              CalendarTable(_tmpId,_tmpSyncStatus,_tmpLastSyncDate,_tmpName,_tmpType,_tmpColor,_tmpOwnerUserId,_tmpSelected,_tmpReSyncDate,_tmpLastSyncSchemaVersion,_tmpCalendarId,_tmpCloudId,_tmpCloudInSync,_tmpLocalLastModified,_tmpCloudLastModified,_tmpDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same SQL and mapping as findCalendar, so it likewise returns null on a miss and only
   * the first row when several match.
   */
  public override suspend fun getCalendar(calendarId: CalendarId): CalendarTable? {
    val _sql: String =
        "SELECT * FROM calendar WHERE ownerUserId IS NULL AND calendarId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmpValue: String? = calendarId.value
        if (_tmpValue == null) {
          error("Cannot bind NULLABLE value 'value' of inline class 'CalendarId' to a NOT NULL column.")
        } else {
          _stmt.bindText(_argIndex, _tmpValue)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfLastSyncDate: Int = getColumnIndexOrThrow(_stmt, "lastSyncDate")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
        val _columnIndexOfSelected: Int = getColumnIndexOrThrow(_stmt, "selected")
        val _columnIndexOfReSyncDate: Int = getColumnIndexOrThrow(_stmt, "reSyncDate")
        val _columnIndexOfLastSyncSchemaVersion: Int = getColumnIndexOrThrow(_stmt, "lastSyncSchemaVersion")
        val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: CalendarTable?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSyncStatus: app.zentalin.cloud.domain.models.SyncStatus
          _tmpSyncStatus = DatabaseTypeConverters.toSyncStatus(_stmt.getText(_columnIndexOfSyncStatus))
          val _tmpLastSyncDate: String?
          if (_stmt.isNull(_columnIndexOfLastSyncDate)) {
            _tmpLastSyncDate = null
          } else {
            _tmpLastSyncDate = _stmt.getText(_columnIndexOfLastSyncDate)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpType: app.zentalin.calendar.domain.models.CalendarType
          _tmpType = DatabaseTypeConverters.toCalendarType(_stmt.getLong(_columnIndexOfType).toInt())
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpOwnerUserId: OwnerUserId?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmpOwnerUserId = null
          } else {
            _tmpOwnerUserId = OwnerUserId(_stmt.getText(_columnIndexOfOwnerUserId))
          }
          val _tmpSelected: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSelected).toInt()
          _tmpSelected = _tmp != 0
          val _tmpReSyncDate: String?
          if (_stmt.isNull(_columnIndexOfReSyncDate)) {
            _tmpReSyncDate = null
          } else {
            _tmpReSyncDate = _stmt.getText(_columnIndexOfReSyncDate)
          }
          val _tmpLastSyncSchemaVersion: Int
          _tmpLastSyncSchemaVersion = _stmt.getLong(_columnIndexOfLastSyncSchemaVersion).toInt()
          val _tmpCalendarId: CalendarId
          _tmpCalendarId = CalendarId(_stmt.getText(_columnIndexOfCalendarId))
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp_1 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpDeleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_2 != 0
          _result =
              CalendarTable(_tmpId,_tmpSyncStatus,_tmpLastSyncDate,_tmpName,_tmpType,_tmpColor,_tmpOwnerUserId,_tmpSelected,_tmpReSyncDate,_tmpLastSyncSchemaVersion,_tmpCalendarId,_tmpCloudId,_tmpCloudInSync,_tmpLocalLastModified,_tmpCloudLastModified,_tmpDeleted)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Collects the color text of each ownerless, not-deleted calendar of one type; one entry per
   * row, so two calendars with the same color give two equal entries.
   */
  public override suspend fun findCalendarColors(type: CalendarType): List<String> {
    val _sql: String =
        "SELECT color FROM calendar WHERE ownerUserId IS NULL AND type = ? AND deleted = 0"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, DatabaseTypeConverters.fromCalendarType(type).toLong())
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Read without an isNull check; the adapters always bind color as text.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Builds the IN list with one placeholder per id before entering the transaction, then binds the
   * ids in list order. Example: three ids give "... calendarId IN (?,?,?)" with the ids at
   * positions 1, 2 and 3. Matching rows are removed from the table, not flagged through the
   * deleted column.
   */
  public override suspend fun deleteAll(calendarIds: List<CalendarId>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM calendar WHERE ownerUserId IS NULL AND calendarId IN (")
    val _inputSize: Int = calendarIds.size
    // For size 0 nothing is appended, giving IN (), which SQLite accepts as a set matching no row,
    // so an empty list deletes nothing. A list longer than SQLite's host parameter limit makes
    // prepare fail.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The whole delete runs as one write transaction, so either every listed row is removed or, on
    // an exception, none is.
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: CalendarId in calendarIds) {
          val _tmpValue: String? = _item.value
          if (_tmpValue == null) {
            // A null value in any id ends the call with IllegalStateException before the statement
            // steps, so no row is deleted.
            error("Cannot bind NULLABLE value 'value' of inline class 'CalendarId' to a NOT NULL column.")
          } else {
            _stmt.bindText(_argIndex, _tmpValue)
          }
          _argIndex++
        }
        // A single step executes the DELETE; its boolean result is ignored because a DELETE
        // returns no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets syncStatus on every ownerless row, those marked deleted included. The text is bound as
   * given rather than through fromSyncStatus, so callers must pass the form fromSyncStatus
   * produces, since each read maps this column back with toSyncStatus.
   */
  public override suspend fun updateSyncStatus(syncStatus: String) {
    val _sql: String =
        "UPDATE calendar SET syncStatus = ? WHERE ownerUserId IS NULL"
    return performSuspending(db, false, true) { _connection ->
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
   * Sets the selected flag of the ownerless row with this calendarId, binding the flag as 1 or 0
   * at position 1 and the id at position 2; the selected-id query and Flow read this column.
   */
  public override suspend fun updateSelected(calendarId: CalendarId, selected: Boolean) {
    val _sql: String =
        "UPDATE calendar SET selected = ? WHERE ownerUserId IS NULL AND calendarId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (selected) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        // Each index is set to match the order of the ? marks in the SQL: flag first, then
        // calendarId.
        _argIndex = 2
        val _tmpValue: String? = calendarId.value
        if (_tmpValue == null) {
          error("Cannot bind NULLABLE value 'value' of inline class 'CalendarId' to a NOT NULL column.")
        } else {
          _stmt.bindText(_argIndex, _tmpValue)
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Applies one selected value to many calendars in a single statement, with the flag at position
   * 1 and the ids from 2 on. Example: selected = false and two ids give "... selected = ? ... IN
   * (?,?)" bound as 0, then the two ids. An empty list yields IN () and changes no row.
   */
  public override suspend fun updateSelected(calendarIds: List<CalendarId>, selected: Boolean) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE calendar SET selected = ? WHERE ownerUserId IS NULL AND calendarId IN (")
    val _inputSize: Int = calendarIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (selected) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        // Ids start at 2 because position 1 is taken by the flag; the loop then increments once
        // per id.
        _argIndex = 2
        for (_item: CalendarId in calendarIds) {
          val _tmpValue: String? = _item.value
          if (_tmpValue == null) {
            error("Cannot bind NULLABLE value 'value' of inline class 'CalendarId' to a NOT NULL column.")
          } else {
            _stmt.bindText(_argIndex, _tmpValue)
          }
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only name and color of the ownerless row with this calendarId; cloudInSync and
   * localLastModified are left as they are, and modifiedLocally is the method here that sets
   * those.
   */
  public override suspend fun updateNameAndColor(
    calendarId: CalendarId,
    name: String,
    color: String,
  ) {
    val _sql: String =
        "UPDATE calendar SET name = ?, color = ? WHERE ownerUserId IS NULL AND calendarId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Name, color and calendarId bind at positions 1, 2 and 3, the order their ? marks appear
        // in the SQL.
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        _stmt.bindText(_argIndex, color)
        _argIndex = 3
        val _tmpValue: String? = calendarId.value
        if (_tmpValue == null) {
          error("Cannot bind NULLABLE value 'value' of inline class 'CalendarId' to a NOT NULL column.")
        } else {
          _stmt.bindText(_argIndex, _tmpValue)
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stamps localLastModified and sets cloudInSync to 0 for the given numeric ids in one statement.
   * It filters on id alone, unlike the calendarId-based updates, so rows that have an owner change
   * too. Example: ids [5, 9] with 1700.0 build "... WHERE id IN (?,?)" bound as 1700.0, 5, 9.
   */
  public override suspend fun modifiedLocally(ids: List<Long>, lastModified: Double) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE calendar SET localLastModified = ?, cloudInSync = 0 WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The timestamp goes first because its ? precedes the IN list in the SQL.
        _stmt.bindDouble(_argIndex, lastModified)
        _argIndex = 2
        for (_item: Long in ids) {
          // Ids bind as integers from position 2 onward, one per list entry; duplicate ids just
          // repeat a value in the IN set.
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Room asks each DAO which converter classes must be supplied at runtime; the list is empty
   * because DatabaseTypeConverters is called through its type name, without an instance.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
