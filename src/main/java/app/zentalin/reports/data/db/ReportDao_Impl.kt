/*
 * Reads and writes rows of the `report` table for ReportDao on a Room database, converting each
 * ReportTable to and from SQLite statements. Booleans are stored as 1 or 0, and the two string
 * lists are stored as one text value each through stringsToString and stringToStrings. Five
 * adapters built once in init hold the insert, update and delete SQL and bind the fourteen columns
 * in a fixed order, and the write methods hand them a connection inside a write transaction. Read
 * methods prepare their own SQL, look up column indexes by name, step through the rows, and close
 * the statement in a finally block. The observe methods return Flows that re-query whenever
 * `report` changes, while the find methods run once, either blocking or suspending.
 */
package app.zentalin.reports.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.RoomSQLiteQuery.Companion.copyFrom
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteQuery

import app.zentalin.common.data.room.DatabaseTypeConverters.stringToStrings
import app.zentalin.common.data.room.DatabaseTypeConverters.stringsToString

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Every operation runs against the single RoomDatabase passed to the constructor. The adapters are
 * built once in init and reused for every call, so their SQL text and column order stay fixed for
 * the life of the instance.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_ELSE", "RedundantVisibilityModifier", "RemoveRedundantQualifierName", "UNUSED_ANONYMOUS_PARAMETER")
public class ReportDao_Impl(
  __db: RoomDatabase,
) : ReportDao() {
  /**
   * Source of the connections for every read, write, transaction and Flow in this class.
   */
  private val __db: RoomDatabase

  /**
   * Insert that silently skips a row hitting a uniqueness or other constraint conflict instead of
   * failing. It backs insertOrIgnore.
   */
  private val __insertAdapterOfReportTable: EntityInsertAdapter<ReportTable>

  /**
   * Same column binding as the ignore adapter, but INSERT OR REPLACE deletes any existing row it
   * conflicts with and then writes the new one.
   */
  private val __insertAdapterOfReportTable_1: EntityInsertAdapter<ReportTable>

  /**
   * Deletes by primary key only; every other field of the passed entity is ignored.
   */
  private val __deleteAdapterOfReportTable: EntityDeleteOrUpdateAdapter<ReportTable>

  /**
   * Full-row update keyed on id, where a constraint conflict makes SQLite skip this row without
   * raising an error. It backs both updateOrIgnore overloads.
   */
  private val __updateAdapterOfReportTable: EntityDeleteOrUpdateAdapter<ReportTable>

  /**
   * Full-row update keyed on id, where a conflict removes the other, conflicting row and the
   * update then goes ahead.
   */
  private val __updateAdapterOfReportTable_1: EntityDeleteOrUpdateAdapter<ReportTable>
  init {
    this.__db = __db
    this.__insertAdapterOfReportTable = object : EntityInsertAdapter<ReportTable>() {
      // nullif(?, 0) writes an id of 0 as NULL rather than 0, leaving the key to the table, while
      // any other id is stored exactly as given.
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `report` (`id`,`reportUuid`,`cloudId`,`cloudInSync`,`deleted`,`localLastModified`,`cloudLastModified`,`title`,`skipTemplates`,`jobs`,`config`,`sortOrder`,`type`,`autoCreated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds the fourteen values in the column order of the INSERT text. Changing either side
      // without the other shifts every later value into the wrong column.
      protected override fun bind(statement: SQLiteStatement, entity: ReportTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.reportUuid)
        val _tmpCloudId: String? = entity.cloudId
        // cloudId is the only nullable field, so it needs an explicit SQL NULL because bindText
        // takes a non-null String.
        if (_tmpCloudId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCloudId)
        }
        // true is stored as 1 and false as 0; readers turn any non-zero value back into true.
        val _tmp: Int = if (entity.cloudInSync) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(5, _tmp_1.toLong())
        statement.bindDouble(6, entity.localLastModified)
        statement.bindDouble(7, entity.cloudLastModified)
        statement.bindText(8, entity.title)
        // Each list becomes one text value. Readers restore it with stringToStrings, so the two
        // functions must stay inverse of each other or lists change on a round trip.
        statement.bindText(9, stringsToString(entity.skipTemplates))
        statement.bindText(10, stringsToString(entity.jobs))
        statement.bindText(11, entity.config)
        // sortOrder is an Int widened to Long for binding; the read side narrows it back with
        // toInt.
        statement.bindLong(12, entity.sortOrder.toLong())
        statement.bindText(13, entity.type)
        val _tmp_2: Int = if (entity.autoCreated) 1 else 0
        statement.bindLong(14, _tmp_2.toLong())
      }
    }
    this.__insertAdapterOfReportTable_1 = object : EntityInsertAdapter<ReportTable>() {
      // Same placeholder layout as the ignore insert, including nullif on id, so the binding below
      // matches it position for position.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `report` (`id`,`reportUuid`,`cloudId`,`cloudInSync`,`deleted`,`localLastModified`,`cloudLastModified`,`title`,`skipTemplates`,`jobs`,`config`,`sortOrder`,`type`,`autoCreated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ReportTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.reportUuid)
        val _tmpCloudId: String? = entity.cloudId
        if (_tmpCloudId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCloudId)
        }
        val _tmp: Int = if (entity.cloudInSync) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(5, _tmp_1.toLong())
        statement.bindDouble(6, entity.localLastModified)
        statement.bindDouble(7, entity.cloudLastModified)
        statement.bindText(8, entity.title)
        statement.bindText(9, stringsToString(entity.skipTemplates))
        statement.bindText(10, stringsToString(entity.jobs))
        statement.bindText(11, entity.config)
        statement.bindLong(12, entity.sortOrder.toLong())
        statement.bindText(13, entity.type)
        val _tmp_2: Int = if (entity.autoCreated) 1 else 0
        statement.bindLong(14, _tmp_2.toLong())
      }
    }
    this.__deleteAdapterOfReportTable = object : EntityDeleteOrUpdateAdapter<ReportTable>() {
      protected override fun createQuery(): String = "DELETE FROM `report` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ReportTable) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfReportTable = object : EntityDeleteOrUpdateAdapter<ReportTable>() {
      // The fifteenth placeholder is the WHERE key. SET also rewrites id, but both come from
      // entity.id, so the key of an existing row stays the same. An entity whose id matches no row
      // updates nothing.
      protected override fun createQuery(): String = "UPDATE OR IGNORE `report` SET `id` = ?,`reportUuid` = ?,`cloudId` = ?,`cloudInSync` = ?,`deleted` = ?,`localLastModified` = ?,`cloudLastModified` = ?,`title` = ?,`skipTemplates` = ?,`jobs` = ?,`config` = ?,`sortOrder` = ?,`type` = ?,`autoCreated` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ReportTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.reportUuid)
        val _tmpCloudId: String? = entity.cloudId
        if (_tmpCloudId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCloudId)
        }
        val _tmp: Int = if (entity.cloudInSync) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(5, _tmp_1.toLong())
        statement.bindDouble(6, entity.localLastModified)
        statement.bindDouble(7, entity.cloudLastModified)
        statement.bindText(8, entity.title)
        statement.bindText(9, stringsToString(entity.skipTemplates))
        statement.bindText(10, stringsToString(entity.jobs))
        statement.bindText(11, entity.config)
        statement.bindLong(12, entity.sortOrder.toLong())
        statement.bindText(13, entity.type)
        val _tmp_2: Int = if (entity.autoCreated) 1 else 0
        statement.bindLong(14, _tmp_2.toLong())
        // Position 15 feeds WHERE `id` = ?. With id 7, the value 7 is bound at both position 1 and
        // position 15, and only the row with id 7 changes.
        statement.bindLong(15, entity.id)
      }
    }
    this.__updateAdapterOfReportTable_1 = object : EntityDeleteOrUpdateAdapter<ReportTable>() {
      // When the new values collide with another row's unique value, REPLACE deletes that other
      // row and then applies this update.
      protected override fun createQuery(): String = "UPDATE OR REPLACE `report` SET `id` = ?,`reportUuid` = ?,`cloudId` = ?,`cloudInSync` = ?,`deleted` = ?,`localLastModified` = ?,`cloudLastModified` = ?,`title` = ?,`skipTemplates` = ?,`jobs` = ?,`config` = ?,`sortOrder` = ?,`type` = ?,`autoCreated` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ReportTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.reportUuid)
        val _tmpCloudId: String? = entity.cloudId
        if (_tmpCloudId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCloudId)
        }
        val _tmp: Int = if (entity.cloudInSync) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(5, _tmp_1.toLong())
        statement.bindDouble(6, entity.localLastModified)
        statement.bindDouble(7, entity.cloudLastModified)
        statement.bindText(8, entity.title)
        statement.bindText(9, stringsToString(entity.skipTemplates))
        statement.bindText(10, stringsToString(entity.jobs))
        statement.bindText(11, entity.config)
        statement.bindLong(12, entity.sortOrder.toLong())
        statement.bindText(13, entity.type)
        val _tmp_2: Int = if (entity.autoCreated) 1 else 0
        statement.bindLong(14, _tmp_2.toLong())
        statement.bindLong(15, entity.id)
      }
    }
  }

  /**
   * Runs as a write in its own transaction and returns the new row id. Room's insertAndReturnId
   * yields -1 when OR IGNORE skips the row, so callers can detect a skipped insert.
   */
  public override suspend fun insertOrIgnore(item: ReportTable): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfReportTable.insertAndReturnId(_connection, item)
  }

  /**
   * Matches by id alone. Deleting an entity whose id is absent is a no-op and raises no error.
   */
  public override suspend fun delete(item: ReportTable): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfReportTable.handle(_connection, item)
  }

  /**
   * All deletes share one transaction, so an exception partway rolls back the ones already done.
   * An empty list deletes nothing.
   */
  public override suspend fun delete(items: List<ReportTable>): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfReportTable.handleMultiple(_connection, items)
  }

  /**
   * A row blocked by a constraint conflict is left unchanged and no error is raised. The Unit
   * result does not let the caller tell a skipped update from an applied one.
   */
  public override suspend fun updateOrIgnore(item: ReportTable): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfReportTable.handle(_connection, item)
  }

  /**
   * Items are updated in turn within one transaction. A skipped conflict on one item does not stop
   * the remaining items.
   */
  public override suspend fun updateOrIgnore(items: List<ReportTable>): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfReportTable.handleMultiple(_connection, items)
  }

  // Runs the base implementation inside a single transaction
  public override suspend fun insertOrIgnoreLocally(item: ReportTable): Long = performInTransactionSuspending(__db) {
    super@ReportDao_Impl.insertOrIgnoreLocally(item)
  }

  /**
   * An exception thrown from the base implementation rolls back every write it made, then
   * propagates to the caller.
   */
  public override suspend fun updateOrIgnoreLocally(item: ReportTable): Unit = performInTransactionSuspending(__db) {
    super@ReportDao_Impl.updateOrIgnoreLocally(item)
  }

  /**
   * The whole list goes through one base call inside one transaction, so either all of its writes
   * commit or none do.
   */
  public override suspend fun updateOrIgnoreLocally(items: List<ReportTable>): Unit = performInTransactionSuspending(__db) {
    super@ReportDao_Impl.updateOrIgnoreLocally(items)
  }

  public override fun observeReports(): Flow<List<ReportTable>> {
    // Rows with deleted = 1 are hidden, and results come back in ascending sortOrder. Rows with
    // equal sortOrder have no fixed order between them.
    val _sql: String = "SELECT * FROM report WHERE deleted = 0 ORDER BY sortOrder ASC"
    // createFlow re-runs the block each time a write through this database invalidates `report`,
    // emitting a fresh list. The false argument means the read opens no transaction.
    return createFlow(__db, false, arrayOf("report")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // With SELECT * the column positions depend on the table definition, so each index is
        // looked up by name once before the loop. A missing column throws here instead of reading
        // the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfReportUuid: Int = getColumnIndexOrThrow(_stmt, "reportUuid")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSkipTemplates: Int = getColumnIndexOrThrow(_stmt, "skipTemplates")
        val _columnIndexOfJobs: Int = getColumnIndexOrThrow(_stmt, "jobs")
        val _columnIndexOfConfig: Int = getColumnIndexOrThrow(_stmt, "config")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfAutoCreated: Int = getColumnIndexOrThrow(_stmt, "autoCreated")
        val _result: MutableList<ReportTable> = mutableListOf()
        // step() returns false when the rows run out, so an empty table yields an empty list, not
        // null.
        while (_stmt.step()) {
          val _item: ReportTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpReportUuid: String
          _tmpReportUuid = _stmt.getText(_columnIndexOfReportUuid)
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          val _tmp: Int
          // The value is stored as an integer, so any non-zero number, for example 2, reads as
          // true.
          _tmp = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp != 0
          val _tmpDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_1 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSkipTemplates: List<String>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfSkipTemplates)
          // Restores the list that stringsToString flattened when the row was written.
          _tmpSkipTemplates = stringToStrings(_tmp_2)
          val _tmpJobs: List<String>
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfJobs)
          _tmpJobs = stringToStrings(_tmp_3)
          val _tmpConfig: String
          _tmpConfig = _stmt.getText(_columnIndexOfConfig)
          val _tmpSortOrder: Int
          // toInt keeps only the low 32 bits of the Long, so a stored 4294967297 would read back
          // as 1.
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpAutoCreated: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfAutoCreated).toInt()
          _tmpAutoCreated = _tmp_4 != 0
          _item = ReportTable(_tmpId,_tmpReportUuid,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpTitle,_tmpSkipTemplates,_tmpJobs,_tmpConfig,_tmpSortOrder,_tmpType,_tmpAutoCreated)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally means an exception while mapping rows does not leave the statement
        // open.
        _stmt.close()
      }
    }
  }

  public override fun observeReport(uuid: String): Flow<ReportTable?> {
    // If several live rows share the uuid, the one with the lowest sortOrder is returned.
    val _sql: String = "SELECT * FROM report WHERE reportUuid = ? AND deleted = 0 ORDER BY sortOrder ASC LIMIT 1"
    return createFlow(__db, false, arrayOf("report")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The uuid goes to index 1, the statement's only placeholder. It is bound before any step
        // because values cannot be bound after stepping starts.
        _stmt.bindText(_argIndex, uuid)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfReportUuid: Int = getColumnIndexOrThrow(_stmt, "reportUuid")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSkipTemplates: Int = getColumnIndexOrThrow(_stmt, "skipTemplates")
        val _columnIndexOfJobs: Int = getColumnIndexOrThrow(_stmt, "jobs")
        val _columnIndexOfConfig: Int = getColumnIndexOrThrow(_stmt, "config")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfAutoCreated: Int = getColumnIndexOrThrow(_stmt, "autoCreated")
        val _result: ReportTable?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpReportUuid: String
          _tmpReportUuid = _stmt.getText(_columnIndexOfReportUuid)
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp != 0
          val _tmpDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_1 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSkipTemplates: List<String>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfSkipTemplates)
          _tmpSkipTemplates = stringToStrings(_tmp_2)
          val _tmpJobs: List<String>
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfJobs)
          _tmpJobs = stringToStrings(_tmp_3)
          val _tmpConfig: String
          _tmpConfig = _stmt.getText(_columnIndexOfConfig)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpAutoCreated: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfAutoCreated).toInt()
          _tmpAutoCreated = _tmp_4 != 0
          _result = ReportTable(_tmpId,_tmpReportUuid,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpTitle,_tmpSkipTemplates,_tmpJobs,_tmpConfig,_tmpSortOrder,_tmpType,_tmpAutoCreated)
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
   * Unlike observeReport and findReportByUuid, this query does not filter on deleted, so
   * soft-deleted rows are returned too. Uuids that match nothing add no entries, and the result is
   * ordered by sortOrder, not by the input order.
   */
  public override fun findReportsByUuids(uuids: List<String>): List<ReportTable> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM report WHERE reportUuid IN (")
    val _inputSize: Int = uuids.size
    // Adds one ? per uuid, separated by commas, so three uuids give IN (?,?,?). The SQL text is
    // built on each call because it depends on the list size.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ORDER BY sortOrder ASC")
    val _sql: String = _stringBuilder.toString()
    // Blocks the calling thread until the read-only query finishes; no transaction is opened.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholders are numbered from 1 in list order, matching the ? marks appended above one
        // for one. A uuid listed twice is bound twice but still matches its rows only once.
        for (_item: String in uuids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfReportUuid: Int = getColumnIndexOrThrow(_stmt, "reportUuid")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSkipTemplates: Int = getColumnIndexOrThrow(_stmt, "skipTemplates")
        val _columnIndexOfJobs: Int = getColumnIndexOrThrow(_stmt, "jobs")
        val _columnIndexOfConfig: Int = getColumnIndexOrThrow(_stmt, "config")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfAutoCreated: Int = getColumnIndexOrThrow(_stmt, "autoCreated")
        val _result: MutableList<ReportTable> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: ReportTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpReportUuid: String
          _tmpReportUuid = _stmt.getText(_columnIndexOfReportUuid)
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp != 0
          val _tmpDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_1 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSkipTemplates: List<String>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfSkipTemplates)
          _tmpSkipTemplates = stringToStrings(_tmp_2)
          val _tmpJobs: List<String>
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfJobs)
          _tmpJobs = stringToStrings(_tmp_3)
          val _tmpConfig: String
          _tmpConfig = _stmt.getText(_columnIndexOfConfig)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpAutoCreated: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfAutoCreated).toInt()
          _tmpAutoCreated = _tmp_4 != 0
          _item_1 = ReportTable(_tmpId,_tmpReportUuid,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpTitle,_tmpSkipTemplates,_tmpJobs,_tmpConfig,_tmpSortOrder,_tmpType,_tmpAutoCreated)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same SQL and single-row mapping as observeReport, but it runs once and blocks the caller
   * instead of returning a Flow.
   */
  public override fun findReportByUuid(uuid: String): ReportTable? {
    val _sql: String = "SELECT * FROM report WHERE reportUuid = ? AND deleted = 0 ORDER BY sortOrder ASC LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uuid)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfReportUuid: Int = getColumnIndexOrThrow(_stmt, "reportUuid")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSkipTemplates: Int = getColumnIndexOrThrow(_stmt, "skipTemplates")
        val _columnIndexOfJobs: Int = getColumnIndexOrThrow(_stmt, "jobs")
        val _columnIndexOfConfig: Int = getColumnIndexOrThrow(_stmt, "config")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfAutoCreated: Int = getColumnIndexOrThrow(_stmt, "autoCreated")
        val _result: ReportTable?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpReportUuid: String
          _tmpReportUuid = _stmt.getText(_columnIndexOfReportUuid)
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp != 0
          val _tmpDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_1 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSkipTemplates: List<String>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfSkipTemplates)
          _tmpSkipTemplates = stringToStrings(_tmp_2)
          val _tmpJobs: List<String>
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfJobs)
          _tmpJobs = stringToStrings(_tmp_3)
          val _tmpConfig: String
          _tmpConfig = _stmt.getText(_columnIndexOfConfig)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpAutoCreated: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfAutoCreated).toInt()
          _tmpAutoCreated = _tmp_4 != 0
          _result = ReportTable(_tmpId,_tmpReportUuid,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpTitle,_tmpSkipTemplates,_tmpJobs,_tmpConfig,_tmpSortOrder,_tmpType,_tmpAutoCreated)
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
   * Only live rows are considered. The result is null when there are none, and the isNull check
   * also gives null if the top sortOrder value is itself NULL.
   */
  public override suspend fun findMaxSort(): Int? {
    val _sql: String = "SELECT sortOrder FROM report WHERE deleted = 0 ORDER BY sortOrder DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int?
        if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0).toInt()
          }
          _result = _tmp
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
   * Titles of live rows in ascending sortOrder. Duplicates are kept, and the list is empty when
   * there are no live rows.
   */
  public override suspend fun findTitles(): List<String> {
    val _sql: String = "SELECT title FROM report WHERE deleted = 0 ORDER BY sortOrder ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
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
   * This query does not filter on deleted, so a soft-deleted row's id is still found. If several
   * rows share the uuid, the query has no ORDER BY, so which id comes first is not fixed.
   */
  public override suspend fun findIdByUuid(uuid: String): Long? {
    val _sql: String = "SELECT id FROM report WHERE reportUuid = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uuid)
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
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
   * Removes every row, soft-deleted ones included, in one write transaction. Flows observing
   * `report` then re-query and emit their new, empty results.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM report"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A single step executes the DELETE. It returns no rows, so the result of step is not
        // needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs a caller-supplied query as a read and returns the first column of its first row as an
   * Int, or 0 when the query yields no rows.
   */
  public override suspend fun execRawQuery(query: SupportSQLiteQuery): Int {
    // copyFrom captures the query's SQL and its argument binding, so both can be replayed against
    // the statement prepared on Room's connection.
    val _internalQuery: RoomRawQuery = copyFrom(query).toRoomRawQuery()
    val _sql: String = _internalQuery.sql
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The caller's arguments must be bound before stepping; skipping this would run the SQL
        // with its placeholders unbound.
        _internalQuery.getBindingFunction().invoke(_stmt)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // For a one-row result such as SELECT COUNT(*) returning 5, the method returns 5. Values
          // outside the Int range are truncated by toInt.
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

  public companion object {
    /**
     * No converter classes are listed because the list-to-text conversion is done by direct calls
     * to the imported functions.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
