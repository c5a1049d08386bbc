/*
 * Stores and reads calendar sync state in two SQLite tables through Room. calendar_sync_mapping
 * rows tie a calendar entry UUID to its title, calendar name, start and end times, date and
 * all-day flag. calendar_sync_task rows queue UUIDs with a creation time. Adapters built once in
 * the constructor hold the insert, delete and update SQL and bind each entity's fields to
 * positional parameters; the write methods pass them a connection from performSuspending inside a
 * writable transaction. Read methods prepare their own SELECT, resolve columns by name, copy each
 * row into a new entity and close the statement in a finally block.
 */
package app.zentalin.export.data

import kotlin.reflect.KClass
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import java.util.Date

import app.zentalin.common.data.room.DatabaseTypeConverters

/**
 * Implements CalendarExportDao over one RoomDatabase; every method suspends and runs its SQL
 * through performSuspending on that database.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "LocalVariableName", "RemoveExplicitTypeArguments")
public class CalendarExportDao_Impl(
  __db: RoomDatabase,
) : CalendarExportDao {
  /**
   * Database whose connections every method borrows; the adapters below hold no connection and are
   * handed one on each call.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapter for mappings, used by insertMapping.
   */
  private val __insertAdapterOfCalendarSyncMappingTable:
      EntityInsertAdapter<CalendarSyncMappingTable>

  /**
   * Insert adapter for queued sync tasks, used by insertOrReplaceSyncTasks.
   */
  private val __insertAdapterOfCalendarSyncTaskTable: EntityInsertAdapter<CalendarSyncTaskTable>

  /**
   * Delete adapters match only on id, so the other fields of the entity passed in do not affect
   * which row is removed.
   */
  private val __deleteAdapterOfCalendarSyncMappingTable:
      EntityDeleteOrUpdateAdapter<CalendarSyncMappingTable>

  private val __deleteAdapterOfCalendarSyncTaskTable:
      EntityDeleteOrUpdateAdapter<CalendarSyncTaskTable>

  /**
   * Update adapter that rewrites all eight mapping columns of the row whose id equals the entity's
   * id.
   */
  private val __updateAdapterOfCalendarSyncMappingTable:
      EntityDeleteOrUpdateAdapter<CalendarSyncMappingTable>
  init {
    this.__db = __db
    this.__insertAdapterOfCalendarSyncMappingTable = object :
        EntityInsertAdapter<CalendarSyncMappingTable>() {
      // nullif turns a bound id of 0 into NULL, so a mapping built with id 0 is not written with
      // key 0. Any other id is written as given, and OR REPLACE then overwrites the row that
      // already has it: inserting id 5 twice leaves one row holding the second call's values.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `calendar_sync_mapping` (`id`,`calendarEntryUuid`,`calendarEntryTitle`,`calendarEntryCalendarName`,`calendarEntryStartTime`,`calendarEntryEndTime`,`calendarEntryDate`,`calendarEntryAllDay`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CalendarSyncMappingTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.calendarEntryUuid)
        statement.bindText(3, entity.calendarEntryTitle)
        // The calendar name is optional; null is bound as SQL NULL, and the readers turn NULL back
        // into null.
        val _tmpCalendarEntryCalendarName: String? = entity.calendarEntryCalendarName
        if (_tmpCalendarEntryCalendarName == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpCalendarEntryCalendarName)
        }
        // Start and end times are bound as doubles with no conversion and read back with
        // getDouble.
        statement.bindDouble(5, entity.calendarEntryStartTime)
        statement.bindDouble(6, entity.calendarEntryEndTime)
        // The Int date is widened to a long for binding; readers narrow it with toInt, which gives
        // back the same value for anything written here.
        statement.bindLong(7, entity.calendarEntryDate.toLong())
        // The all-day flag is stored as 1 or 0, and readers treat any non-zero value as true.
        val _tmp: Int = if (entity.calendarEntryAllDay) 1 else 0
        statement.bindLong(8, _tmp.toLong())
      }
    }
    this.__insertAdapterOfCalendarSyncTaskTable = object :
        EntityInsertAdapter<CalendarSyncTaskTable>() {
      // Same nullif rule as the mapping insert: id 0 goes in as NULL, and a clash on an existing
      // key replaces that row.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `calendar_sync_task` (`id`,`calendarEntryUuid`,`created`) VALUES (nullif(?, 0),?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CalendarSyncTaskTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.calendarEntryUuid)
        // created goes through DatabaseTypeConverters.dateToTimestamp. If that yields null, the
        // column gets NULL, and every task reader raises an error on such a row.
        val _tmpCreated: Long? = DatabaseTypeConverters.dateToTimestamp(entity.created)
        if (_tmpCreated == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpCreated)
        }
      }
    }
    // Deletes by id alone; an id with no matching row deletes nothing and raises no error.
    this.__deleteAdapterOfCalendarSyncMappingTable = object :
        EntityDeleteOrUpdateAdapter<CalendarSyncMappingTable>() {
      protected override fun createQuery(): String =
          "DELETE FROM `calendar_sync_mapping` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CalendarSyncMappingTable) {
        statement.bindLong(1, entity.id)
      }
    }
    // Same id-only delete for sync tasks.
    this.__deleteAdapterOfCalendarSyncTaskTable = object :
        EntityDeleteOrUpdateAdapter<CalendarSyncTaskTable>() {
      protected override fun createQuery(): String =
          "DELETE FROM `calendar_sync_task` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CalendarSyncTaskTable) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfCalendarSyncMappingTable = object :
        EntityDeleteOrUpdateAdapter<CalendarSyncMappingTable>() {
      // OR ABORT makes a constraint failure stop this statement with an error and undo its
      // changes.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `calendar_sync_mapping` SET `id` = ?,`calendarEntryUuid` = ?,`calendarEntryTitle` = ?,`calendarEntryCalendarName` = ?,`calendarEntryStartTime` = ?,`calendarEntryEndTime` = ?,`calendarEntryDate` = ?,`calendarEntryAllDay` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CalendarSyncMappingTable) {
        // Parameter 1 writes the id column, and parameter 9 binds the same id for the WHERE
        // clause, so the row keeps its key. An entity whose id has no row updates nothing.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.calendarEntryUuid)
        statement.bindText(3, entity.calendarEntryTitle)
        val _tmpCalendarEntryCalendarName: String? = entity.calendarEntryCalendarName
        if (_tmpCalendarEntryCalendarName == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpCalendarEntryCalendarName)
        }
        statement.bindDouble(5, entity.calendarEntryStartTime)
        statement.bindDouble(6, entity.calendarEntryEndTime)
        statement.bindLong(7, entity.calendarEntryDate.toLong())
        val _tmp: Int = if (entity.calendarEntryAllDay) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        statement.bindLong(9, entity.id)
      }
    }
  }

  /**
   * The flags passed here open a writable connection inside a transaction; every write method
   * below uses the same pair.
   */
  public override suspend fun insertMapping(mapping: CalendarSyncMappingTable): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCalendarSyncMappingTable.insert(_connection, mapping)
  }

  /**
   * All tasks in the list are inserted inside one transaction, so an exception on any of them
   * undoes the whole batch; an empty list writes nothing.
   */
  public override suspend fun insertOrReplaceSyncTasks(tasks: List<CalendarSyncTaskTable>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCalendarSyncTaskTable.insert(_connection, tasks)
  }

  /**
   * Removes the mapping whose id matches, through the DELETE adapter built in the constructor.
   */
  public override suspend fun deleteSyncMapping(mapping: CalendarSyncMappingTable): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfCalendarSyncMappingTable.handle(_connection, mapping)
  }

  /**
   * Removes the task whose id matches; tasks are deleted by id here, not by UUID.
   */
  public override suspend fun deleteCalenderSyncTask(task: CalendarSyncTaskTable): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfCalendarSyncTaskTable.handle(_connection, task)
  }

  /**
   * Runs the UPDATE adapter, which matches on the entity's id.
   */
  public override suspend fun updateMapping(mapping: CalendarSyncMappingTable): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfCalendarSyncMappingTable.handle(_connection, mapping)
  }

  /**
   * Returns every mapping row in the order SQLite yields them, since the query has no ORDER BY; an
   * empty table gives an empty list.
   */
  public override suspend fun findMappings(): List<CalendarSyncMappingTable> {
    val _sql: String = "SELECT * FROM calendar_sync_mapping"
    // Reads use the read-only flag and no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name once, before stepping. A missing column throws rather than
        // reading the wrong position.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCalendarEntryUuid: Int = getColumnIndexOrThrow(_stmt, "calendarEntryUuid")
        val _columnIndexOfCalendarEntryTitle: Int = getColumnIndexOrThrow(_stmt, "calendarEntryTitle")
        val _columnIndexOfCalendarEntryCalendarName: Int = getColumnIndexOrThrow(_stmt, "calendarEntryCalendarName")
        val _columnIndexOfCalendarEntryStartTime: Int = getColumnIndexOrThrow(_stmt, "calendarEntryStartTime")
        val _columnIndexOfCalendarEntryEndTime: Int = getColumnIndexOrThrow(_stmt, "calendarEntryEndTime")
        val _columnIndexOfCalendarEntryDate: Int = getColumnIndexOrThrow(_stmt, "calendarEntryDate")
        val _columnIndexOfCalendarEntryAllDay: Int = getColumnIndexOrThrow(_stmt, "calendarEntryAllDay")
        val _result: MutableList<CalendarSyncMappingTable> = mutableListOf()
        // Each step() that returns true moves to the next row; false ends the loop after the last
        // row.
        while (_stmt.step()) {
          val _item: CalendarSyncMappingTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCalendarEntryUuid: String
          _tmpCalendarEntryUuid = _stmt.getText(_columnIndexOfCalendarEntryUuid)
          val _tmpCalendarEntryTitle: String
          _tmpCalendarEntryTitle = _stmt.getText(_columnIndexOfCalendarEntryTitle)
          val _tmpCalendarEntryCalendarName: String?
          if (_stmt.isNull(_columnIndexOfCalendarEntryCalendarName)) {
            _tmpCalendarEntryCalendarName = null
          } else {
            _tmpCalendarEntryCalendarName = _stmt.getText(_columnIndexOfCalendarEntryCalendarName)
          }
          val _tmpCalendarEntryStartTime: Double
          _tmpCalendarEntryStartTime = _stmt.getDouble(_columnIndexOfCalendarEntryStartTime)
          val _tmpCalendarEntryEndTime: Double
          _tmpCalendarEntryEndTime = _stmt.getDouble(_columnIndexOfCalendarEntryEndTime)
          val _tmpCalendarEntryDate: Int
          _tmpCalendarEntryDate = _stmt.getLong(_columnIndexOfCalendarEntryDate).toInt()
          val _tmpCalendarEntryAllDay: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCalendarEntryAllDay).toInt()
          _tmpCalendarEntryAllDay = _tmp != 0
          _item = CalendarSyncMappingTable(_tmpId,_tmpCalendarEntryUuid,_tmpCalendarEntryTitle,_tmpCalendarEntryCalendarName,_tmpCalendarEntryStartTime,_tmpCalendarEntryEndTime,_tmpCalendarEntryDate,_tmpCalendarEntryAllDay)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or row read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the first row with that UUID, or null when none matches. Further matches are never
   * read, and with no ORDER BY the row picked among duplicates is not fixed.
   */
  public override suspend fun findSyncMappingByUuid(uuid: String): CalendarSyncMappingTable? {
    val _sql: String = "SELECT * FROM calendar_sync_mapping WHERE calendarEntryUuid = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The UUID is the only parameter, bound at index 1.
        _stmt.bindText(_argIndex, uuid)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCalendarEntryUuid: Int = getColumnIndexOrThrow(_stmt, "calendarEntryUuid")
        val _columnIndexOfCalendarEntryTitle: Int = getColumnIndexOrThrow(_stmt, "calendarEntryTitle")
        val _columnIndexOfCalendarEntryCalendarName: Int = getColumnIndexOrThrow(_stmt, "calendarEntryCalendarName")
        val _columnIndexOfCalendarEntryStartTime: Int = getColumnIndexOrThrow(_stmt, "calendarEntryStartTime")
        val _columnIndexOfCalendarEntryEndTime: Int = getColumnIndexOrThrow(_stmt, "calendarEntryEndTime")
        val _columnIndexOfCalendarEntryDate: Int = getColumnIndexOrThrow(_stmt, "calendarEntryDate")
        val _columnIndexOfCalendarEntryAllDay: Int = getColumnIndexOrThrow(_stmt, "calendarEntryAllDay")
        val _result: CalendarSyncMappingTable?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCalendarEntryUuid: String
          _tmpCalendarEntryUuid = _stmt.getText(_columnIndexOfCalendarEntryUuid)
          val _tmpCalendarEntryTitle: String
          _tmpCalendarEntryTitle = _stmt.getText(_columnIndexOfCalendarEntryTitle)
          val _tmpCalendarEntryCalendarName: String?
          if (_stmt.isNull(_columnIndexOfCalendarEntryCalendarName)) {
            _tmpCalendarEntryCalendarName = null
          } else {
            _tmpCalendarEntryCalendarName = _stmt.getText(_columnIndexOfCalendarEntryCalendarName)
          }
          val _tmpCalendarEntryStartTime: Double
          _tmpCalendarEntryStartTime = _stmt.getDouble(_columnIndexOfCalendarEntryStartTime)
          val _tmpCalendarEntryEndTime: Double
          _tmpCalendarEntryEndTime = _stmt.getDouble(_columnIndexOfCalendarEntryEndTime)
          val _tmpCalendarEntryDate: Int
          _tmpCalendarEntryDate = _stmt.getLong(_columnIndexOfCalendarEntryDate).toInt()
          val _tmpCalendarEntryAllDay: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCalendarEntryAllDay).toInt()
          _tmpCalendarEntryAllDay = _tmp != 0
          _result = CalendarSyncMappingTable(_tmpId,_tmpCalendarEntryUuid,_tmpCalendarEntryTitle,_tmpCalendarEntryCalendarName,_tmpCalendarEntryStartTime,_tmpCalendarEntryEndTime,_tmpCalendarEntryDate,_tmpCalendarEntryAllDay)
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
   * Same single-row lookup as findSyncMappingByUuid, but on the task queue, building the three
   * task columns.
   */
  public override suspend fun findSyncTaskByUuid(uuid: String): CalendarSyncTaskTable? {
    val _sql: String = "SELECT * FROM calendar_sync_task WHERE calendarEntryUuid = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uuid)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCalendarEntryUuid: Int = getColumnIndexOrThrow(_stmt, "calendarEntryUuid")
        val _columnIndexOfCreated: Int = getColumnIndexOrThrow(_stmt, "created")
        val _result: CalendarSyncTaskTable?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCalendarEntryUuid: String
          _tmpCalendarEntryUuid = _stmt.getText(_columnIndexOfCalendarEntryUuid)
          val _tmpCreated: Date
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfCreated)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCreated)
          }
          // The entity needs a non-null Date, so a null conversion result makes error() throw an
          // IllegalStateException instead of building a task.
          val _tmp_1: Date? = DatabaseTypeConverters.timestampToDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.util.Date', but it was NULL.")
          } else {
            _tmpCreated = _tmp_1
          }
          _result = CalendarSyncTaskTable(_tmpId,_tmpCalendarEntryUuid,_tmpCreated)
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
   * Ascending created with LIMIT 1 returns the oldest queued task, or null when the queue is
   * empty. Tasks with equal created values have no fixed order among themselves.
   */
  public override suspend fun findNextSyncTask(): CalendarSyncTaskTable? {
    val _sql: String = "SELECT * FROM calendar_sync_task ORDER BY created ASC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCalendarEntryUuid: Int = getColumnIndexOrThrow(_stmt, "calendarEntryUuid")
        val _columnIndexOfCreated: Int = getColumnIndexOrThrow(_stmt, "created")
        val _result: CalendarSyncTaskTable?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCalendarEntryUuid: String
          _tmpCalendarEntryUuid = _stmt.getText(_columnIndexOfCalendarEntryUuid)
          val _tmpCreated: Date
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfCreated)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCreated)
          }
          // Same null-to-error rule as in findSyncTaskByUuid.
          val _tmp_1: Date? = DatabaseTypeConverters.timestampToDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.util.Date', but it was NULL.")
          } else {
            _tmpCreated = _tmp_1
          }
          _result = CalendarSyncTaskTable(_tmpId,_tmpCalendarEntryUuid,_tmpCreated)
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
   * Returns every queued task, oldest first. One row with a NULL created value makes the whole
   * call throw, and no partial list is returned.
   */
  public override suspend fun findPendingSyncTasks(): List<CalendarSyncTaskTable> {
    val _sql: String = "SELECT * FROM calendar_sync_task ORDER BY created ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCalendarEntryUuid: Int = getColumnIndexOrThrow(_stmt, "calendarEntryUuid")
        val _columnIndexOfCreated: Int = getColumnIndexOrThrow(_stmt, "created")
        val _result: MutableList<CalendarSyncTaskTable> = mutableListOf()
        while (_stmt.step()) {
          val _item: CalendarSyncTaskTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCalendarEntryUuid: String
          _tmpCalendarEntryUuid = _stmt.getText(_columnIndexOfCalendarEntryUuid)
          val _tmpCreated: Date
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfCreated)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCreated)
          }
          // A conversion that yields null aborts the loop with an error, as in the single-row
          // readers.
          val _tmp_1: Date? = DatabaseTypeConverters.timestampToDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.util.Date', but it was NULL.")
          } else {
            _tmpCreated = _tmp_1
          }
          _item = CalendarSyncTaskTable(_tmpId,_tmpCalendarEntryUuid,_tmpCreated)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every mapping whose UUID is in the set, using one statement inside a write
   * transaction.
   */
  public override suspend fun deleteSyncMappingsForEventUUIDs(uuids: Set<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM calendar_sync_mapping WHERE calendarEntryUuid IN (")
    val _inputSize: Int = uuids.size
    // appendPlaceholders writes one comma-separated ? per element, so the parameter count equals
    // the set size; for example, three UUIDs give IN (?,?,?).
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Parameters are bound from index 1 in the set's iteration order. Because IN ignores
        // order, any order matches the same rows.
        var _argIndex: Int = 1
        for (_item: String in uuids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A DELETE yields no rows, so a single step() executes it.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Declares no converter classes that must be supplied; DatabaseTypeConverters is called
     * directly through its own functions in the adapters and readers.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
