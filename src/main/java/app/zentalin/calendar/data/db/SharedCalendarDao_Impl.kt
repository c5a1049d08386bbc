/*
 * Reads and writes the rows of the calendar table that carry an owner user id, and reads owner
 * colors from the owner_user table, on top of a RoomDatabase. Writes run through performSuspending
 * on a writable connection inside a transaction. They use either the insert adapter built in init
 * or a single prepared statement. One-shot reads use a read-only connection without a transaction.
 * The two observe methods wrap the same kind of SELECT in createFlow, which runs it again whenever
 * the calendar table is invalidated. Every row reader looks up column indexes by name once, then
 * steps through the rows and converts stored text, integers and reals back into CalendarTable
 * fields.
 */
package app.zentalin.calendar.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.data.room.DatabaseTypeConverters

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements SharedCalendarDao. Its only state is the database handle and two statement adapters.
 * All three are assigned once in init and only read afterwards.
 */
@Suppress("UNCHECKED_CAST", "ConvertToStringTemplate")
internal class SharedCalendarDao_Impl(
  __db: RoomDatabase,
) : SharedCalendarDao {
  /**
   * Database that every query and flow in this class runs against. Each method gets its own
   * connection through performSuspending or createFlow.
   */
  private val __db: RoomDatabase

  /**
   * Used by insertAll. It binds the sixteen CalendarTable fields into the INSERT OR REPLACE
   * statement in column-list order.
   */
  private val __insertAdapterOfCalendarTable: EntityInsertAdapter<CalendarTable>

  /**
   * Updates a whole row by its id. Its statement sets all sixteen columns and matches on the
   * entity's id through a seventeenth parameter.
   */
  private val __updateAdapterOfCalendarTable: EntityDeleteOrUpdateAdapter<CalendarTable>
  init {
    this.__db = __db
    // Both adapters are built eagerly here, so insertAll only reuses the insert adapter and never
    // creates one.
    this.__insertAdapterOfCalendarTable = object : EntityInsertAdapter<CalendarTable>() {
      // nullif(?, 0) turns an id of 0 into NULL, so an entity with id 0 gets no explicit key
      // value, while id 42 binds 42. OR REPLACE means a row that clashes on a unique constraint,
      // such as an existing id 42, is deleted and replaced instead of failing the insert.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `calendar` (`id`,`syncStatus`,`lastSyncDate`,`name`,`type`,`color`,`ownerUserId`,`selected`,`reSyncDate`,`lastSyncSchemaVersion`,`calendarId`,`cloudId`,`cloudInSync`,`localLastModified`,`cloudLastModified`,`deleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter positions follow the column list in createQuery: 1 is id, 11 is calendarId and
      // 16 is deleted. Reordering one without the other writes values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: CalendarTable) {
        statement.bindLong(1, entity.id)
        // syncStatus is stored as text through DatabaseTypeConverters and read back with
        // toSyncStatus, so the two converter functions must stay inverse to each other.
        statement.bindText(2, DatabaseTypeConverters.fromSyncStatus(entity.syncStatus))
        // Nullable text fields bind SQL NULL when absent. The readers turn NULL back into null by
        // checking isNull before calling getText.
        val _tmpLastSyncDate: String? = entity.lastSyncDate
        if (_tmpLastSyncDate == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpLastSyncDate)
        }
        statement.bindText(4, entity.name)
        // The calendar type is stored as an integer code from fromCalendarType. Readers reverse it
        // with toCalendarType after narrowing the stored long to Int.
        statement.bindLong(5, DatabaseTypeConverters.fromCalendarType(entity.type).toLong())
        statement.bindText(6, entity.color)
        val _tmpOwnerUserId: OwnerUserId? = entity.ownerUserId
        // Only the wrapped string of OwnerUserId is stored. A null ownerUserId stores NULL, and
        // every calendar query below filters such rows out by IS NOT NULL or by = ?.
        val _tmpOwnerUserId_1: String? = _tmpOwnerUserId?.value
        if (_tmpOwnerUserId_1 == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpOwnerUserId_1)
        }
        // Booleans become 1 or 0. Readers treat any nonzero value as true, and the selected = 1
        // filters rely on this exact encoding.
        val _tmp: Int = if (entity.selected) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmpReSyncDate: String? = entity.reSyncDate
        if (_tmpReSyncDate == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpReSyncDate)
        }
        // lastSyncSchemaVersion is widened to a long here and narrowed back with toInt when it is
        // read.
        statement.bindLong(10, entity.lastSyncSchemaVersion.toLong())
        val _tmpCalendarId: CalendarId = entity.calendarId
        if (_tmpCalendarId == null) throw IllegalStateException("Cannot bind NULLABLE value 'value' of inline class 'CalendarId' to a NOT NULL column.")
        // calendarId is stored as its wrapped string. This is the value that
        // getSelectedCalendarIds returns and that the IN list in the update overload compares
        // against.
        statement.bindText(11, _tmpCalendarId.value)
        val _tmpCloudId: String? = entity.cloudId
        if (_tmpCloudId == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpCloudId)
        }
        val _tmp_1: Int = if (entity.cloudInSync) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        // Both modification times are stored as reals with bindDouble and read back with
        // getDouble, so fractional parts survive the round trip.
        statement.bindDouble(14, entity.localLastModified)
        statement.bindDouble(15, entity.cloudLastModified)
        val _tmp_2: Int = if (entity.deleted) 1 else 0
        statement.bindLong(16, _tmp_2.toLong())
      }
    }
    // UPDATE OR ABORT undoes this statement's changes on a constraint clash and reports an error.
    // Because id is both set and matched, the row's key stays the same.
    this.__updateAdapterOfCalendarTable = object : EntityDeleteOrUpdateAdapter<CalendarTable>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `calendar` SET `id` = ?,`syncStatus` = ?,`lastSyncDate` = ?,`name` = ?,`type` = ?,`color` = ?,`ownerUserId` = ?,`selected` = ?,`reSyncDate` = ?,`lastSyncSchemaVersion` = ?,`calendarId` = ?,`cloudId` = ?,`cloudInSync` = ?,`localLastModified` = ?,`cloudLastModified` = ?,`deleted` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CalendarTable) {
        // Positions 1 to 16 mirror the insert adapter's binding exactly.
        statement.bindLong(1, entity.id)
        statement.bindText(2, DatabaseTypeConverters.fromSyncStatus(entity.syncStatus))
        val _tmpLastSyncDate: String? = entity.lastSyncDate
        if (_tmpLastSyncDate == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpLastSyncDate)
        }
        statement.bindText(4, entity.name)
        // Type codes and booleans are converted here exactly as in the insert binding, so the
        // stored values are the same whichever path wrote the row.
        statement.bindLong(5, DatabaseTypeConverters.fromCalendarType(entity.type).toLong())
        statement.bindText(6, entity.color)
        val _tmpOwnerUserId: OwnerUserId? = entity.ownerUserId
        val _tmpOwnerUserId_1: String? = _tmpOwnerUserId?.value
        if (_tmpOwnerUserId_1 == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpOwnerUserId_1)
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
        val _tmpCalendarId: CalendarId = entity.calendarId
        if (_tmpCalendarId == null) throw IllegalStateException("Cannot bind NULLABLE value 'value' of inline class 'CalendarId' to a NOT NULL column.")
        statement.bindText(11, _tmpCalendarId.value)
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
        // Position 17 fills WHERE id = ?, so the row changed is the one whose stored id equals
        // entity.id. If no such row exists, nothing changes.
        statement.bindLong(17, entity.id)
      }
    }
  }

  /**
   * Inserts every calendar in one writable transaction, so an exception part way leaves none of
   * the list written, and an empty list writes nothing. Each row goes through the OR REPLACE
   * statement, so a clashing key replaces the stored row. Two entries with the same key in one
   * list end with the later one stored.
   */
  public override suspend fun insertAll(calendars: List<CalendarTable>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCalendarTable.insert(_connection, calendars)
  }

  /**
   * Returns a snapshot of every calendar row that has an owner, in whatever order SQLite yields
   * them. An empty or fully unowned table gives an empty list.
   */
  public override suspend fun getSharedCalendars(): List<CalendarTable> {
    val _sql: String = "SELECT * FROM calendar WHERE ownerUserId IS NOT NULL"
    // The arguments true, false request a read-only connection with no transaction, which is
    // enough for one SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by column name instead of assumed from SELECT *. A missing column
        // throws before any row is read.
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
        // step() advances one row per call and returns false once the rows run out, which ends the
        // loop.
        while (_stmt.step()) {
          val _item: CalendarTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSyncStatus: SyncStatus
          val _tmp: String
          // syncStatus, name, color and calendarId are read with getText and no isNull check, so
          // the code requires these columns to hold a value in every row.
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
          val _tmpType: CalendarType
          val _tmp_1: Int
          // Example: a stored type code of 2 comes back as the long 2, is narrowed to the Int 2
          // and is passed to toCalendarType.
          _tmp_1 = _stmt.getLong(_columnIndexOfType).toInt()
          _tmpType = DatabaseTypeConverters.toCalendarType(_tmp_1)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpOwnerUserId: OwnerUserId?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmpOwnerUserId = null
          } else {
            // OwnerUserId is rebuilt from the stored text only when the column is not NULL. The
            // query's filter means it always is non-NULL here.
            _tmpOwnerUserId = OwnerUserId(_stmt.getText(_columnIndexOfOwnerUserId))
          }
          val _tmpSelected: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfSelected).toInt()
          // Example: a stored 1 gives true and 0 gives false. Any other nonzero value also gives
          // true.
          _tmpSelected = _tmp_2 != 0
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
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp_3 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpDeleted: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_4 != 0
          // Arguments are positional and must follow the CalendarTable constructor order, which is
          // also the column order the adapters bind.
          _item = CalendarTable(_tmpId,_tmpSyncStatus,_tmpLastSyncDate,_tmpName,_tmpType,_tmpColor,_tmpOwnerUserId,_tmpSelected,_tmpReSyncDate,_tmpLastSyncSchemaVersion,_tmpCalendarId,_tmpCloudId,_tmpCloudInSync,_tmpLocalLastModified,_tmpCloudLastModified,_tmpDeleted)
          _result.add(_item)
        }
        // The list is the lambda's last expression, so it becomes the value performSuspending
        // returns.
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a converter
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Same query and row mapping as getSharedCalendars, but as a Flow. createFlow runs the lambda
   * when the flow is collected and again whenever the calendar table is invalidated, emitting a
   * freshly built list each time.
   */
  public override fun observeSharedCalendars(): Flow<List<CalendarTable>> {
    val _sql: String = "SELECT * FROM calendar WHERE ownerUserId IS NOT NULL"
    // Only calendar is listed, so writes that touch owner_user alone cause no new emission. The
    // false argument runs each query outside a transaction.
    return createFlow(__db, false, arrayOf("calendar")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are resolved again on every rerun, because each emission prepares a new
        // statement.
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
          val _tmpType: CalendarType
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfType).toInt()
          _tmpType = DatabaseTypeConverters.toCalendarType(_tmp_1)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpOwnerUserId: OwnerUserId?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmpOwnerUserId = null
          } else {
            _tmpOwnerUserId = OwnerUserId(_stmt.getText(_columnIndexOfOwnerUserId))
          }
          val _tmpSelected: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfSelected).toInt()
          _tmpSelected = _tmp_2 != 0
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
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp_3 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpDeleted: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_4 != 0
          // This mapping is repeated field for field in all four row readers, so a column added to
          // the table needs adding to each of them.
          _item = CalendarTable(_tmpId,_tmpSyncStatus,_tmpLastSyncDate,_tmpName,_tmpType,_tmpColor,_tmpOwnerUserId,_tmpSelected,_tmpReSyncDate,_tmpLastSyncSchemaVersion,_tmpCalendarId,_tmpCloudId,_tmpCloudInSync,_tmpLocalLastModified,_tmpCloudLastModified,_tmpDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        // Each rerun closes its own statement here before the list is emitted.
        _stmt.close()
      }
    }
  }

  /**
   * Emits the owned calendars whose selected column holds exactly 1, and runs again on any
   * calendar table change. Rows written through this class's binders always store 0 or 1 in that
   * column.
   */
  public override fun observeSelectedCalendars(): Flow<List<CalendarTable>> {
    // The filter matches only the stored value 1, while the readers map any nonzero value to true.
    val _sql: String = "SELECT * FROM calendar WHERE ownerUserId IS NOT NULL AND selected = 1"
    return createFlow(__db, false, arrayOf("calendar")) { _connection ->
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
        // Rows are mapped exactly as in getSharedCalendars. The SQL filter means selected always
        // reads as true here.
        while (_stmt.step()) {
          val _item: CalendarTable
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
          val _tmpType: CalendarType
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfType).toInt()
          _tmpType = DatabaseTypeConverters.toCalendarType(_tmp_1)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpOwnerUserId: OwnerUserId?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmpOwnerUserId = null
          } else {
            _tmpOwnerUserId = OwnerUserId(_stmt.getText(_columnIndexOfOwnerUserId))
          }
          val _tmpSelected: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfSelected).toInt()
          _tmpSelected = _tmp_2 != 0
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
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp_3 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpDeleted: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_4 != 0
          _item = CalendarTable(_tmpId,_tmpSyncStatus,_tmpLastSyncDate,_tmpName,_tmpType,_tmpColor,_tmpOwnerUserId,_tmpSelected,_tmpReSyncDate,_tmpLastSyncSchemaVersion,_tmpCalendarId,_tmpCloudId,_tmpCloudInSync,_tmpLocalLastModified,_tmpCloudLastModified,_tmpDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns each owner that has at least one selected calendar, once per owner because of
   * DISTINCT. For example, owners A, A and B across three selected rows give [A, B]. With no ORDER
   * BY, the order is not fixed.
   */
  public override suspend fun getSelectedOwnerIds(): List<OwnerUserId> {
    val _sql: String = "SELECT DISTINCT ownerUserId FROM calendar WHERE ownerUserId IS NOT NULL AND selected = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<OwnerUserId>
        _result = mutableListOf()
        while (_stmt.step()) {
          val _item: OwnerUserId
          // The single selected column is at index 0. The IS NOT NULL filter means getText never
          // meets NULL here.
          _item = OwnerUserId(_stmt.getText(0))
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot counterpart of observeSelectedCalendars, with the same filter and mapping, read once
   * on a read-only connection.
   */
  public override suspend fun getSelectedCalendars(): List<CalendarTable> {
    val _sql: String = "SELECT * FROM calendar WHERE ownerUserId IS NOT NULL AND selected = 1"
    return performSuspending(__db, true, false) { _connection ->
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
          val _tmpType: CalendarType
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfType).toInt()
          _tmpType = DatabaseTypeConverters.toCalendarType(_tmp_1)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpOwnerUserId: OwnerUserId?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmpOwnerUserId = null
          } else {
            _tmpOwnerUserId = OwnerUserId(_stmt.getText(_columnIndexOfOwnerUserId))
          }
          val _tmpSelected: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfSelected).toInt()
          _tmpSelected = _tmp_2 != 0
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
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp_3 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpDeleted: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_4 != 0
          _item = CalendarTable(_tmpId,_tmpSyncStatus,_tmpLastSyncDate,_tmpName,_tmpType,_tmpColor,_tmpOwnerUserId,_tmpSelected,_tmpReSyncDate,_tmpLastSyncSchemaVersion,_tmpCalendarId,_tmpCloudId,_tmpCloudInSync,_tmpLocalLastModified,_tmpCloudLastModified,_tmpDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the calendarId of each selected calendar for one owner. An owner with no rows, or with
   * none selected, gives an empty list, and duplicate ids are not removed.
   */
  public override suspend fun getSelectedCalendarIds(ownerUserId: OwnerUserId): List<CalendarId> {
    val _sql: String = "SELECT calendarId FROM calendar WHERE ownerUserId = ? AND selected = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _tmpOwnerUserId: String? = ownerUserId.value
        if (_tmpOwnerUserId == null) throw IllegalStateException("Cannot bind NULLABLE value 'value' of inline class 'OwnerUserId' to a NOT NULL column.")
        // The owner binds to the single ? by its wrapped string, matching how the adapters store
        // ownerUserId.
        _stmt.bindText(1, _tmpOwnerUserId)
        val _result: MutableList<CalendarId>
        _result = mutableListOf()
        while (_stmt.step()) {
          val _item: CalendarId
          // calendarId is column 0 of this narrower SELECT and is wrapped back into CalendarId.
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
   * Reads the color of every owner_user row, one string per row with repeats kept, in no fixed
   * order. This and getColorForOwner are the only reads of owner_user here.
   */
  public override suspend fun getOwnerColors(): List<String> {
    val _sql: String = "SELECT color FROM owner_user"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String>
        _result = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // getText with no isNull check requires owner_user.color to hold a value in every row.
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
   * Looks up one owner's color. It returns null both when no owner_user row has that userId and
   * when the matching row's color is NULL, so the result alone cannot tell these cases apart.
   */
  public override suspend fun getColorForOwner(ownerUserId: OwnerUserId): String? {
    // LIMIT 1 stops at the first match. If userId is not unique, which row wins is not defined,
    // because there is no ORDER BY.
    val _sql: String = "SELECT color FROM owner_user WHERE userId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _tmpOwnerUserId: String? = ownerUserId.value
        if (_tmpOwnerUserId == null) throw IllegalStateException("Cannot bind NULLABLE value 'value' of inline class 'OwnerUserId' to a NOT NULL column.")
        _stmt.bindText(1, _tmpOwnerUserId)
        val _result: String?
        if (_stmt.step()) {
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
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
   * Deletes every owned calendar row in a write transaction. Rows whose ownerUserId is NULL are
   * kept, so not every calendar row is removed.
   */
  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM calendar WHERE ownerUserId IS NOT NULL"
    // Because this writes the calendar table, any active observe flow reruns its query afterwards.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A DELETE needs a single step(). Its Boolean result is ignored because the statement
        // yields no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every calendar row of one owner, selected or not. An owner with no rows deletes
   * nothing and does not fail.
   */
  public override suspend fun deleteSharedCalendarsForOwner(ownerUserId: OwnerUserId): Unit {
    val _sql: String = "DELETE FROM calendar WHERE ownerUserId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _tmpOwnerUserId: String? = ownerUserId.value
        if (_tmpOwnerUserId == null) throw IllegalStateException("Cannot bind NULLABLE value 'value' of inline class 'OwnerUserId' to a NOT NULL column.")
        _stmt.bindText(1, _tmpOwnerUserId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the selected flag on all calendars of one owner at once. For example, selected = false
   * binds 0 and clears the flag on all of that owner's rows, which then drop out of the selected
   * queries.
   */
  public override suspend fun updateSharedCalendarSelected(ownerUserId: OwnerUserId, selected: Boolean): Unit {
    val _sql: String = "UPDATE calendar SET selected = ? WHERE ownerUserId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions are fixed: 1 is the flag and 2 is the owner, in the order the placeholders
        // appear in the SQL.
        var _argIndex: Int = 1
        val _tmp: Int = if (selected) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        val _tmpOwnerUserId: String? = ownerUserId.value
        if (_tmpOwnerUserId == null) throw IllegalStateException("Cannot bind NULLABLE value 'value' of inline class 'OwnerUserId' to a NOT NULL column.")
        _stmt.bindText(_argIndex, _tmpOwnerUserId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the flag only on the listed calendars of one owner. Listed ids that belong to another
   * owner, or that match no row, change nothing.
   */
  public override suspend fun updateSharedCalendarSelected(
    ownerUserId: OwnerUserId,
    calendarIds: List<CalendarId>,
    selected: Boolean,
  ): Unit {
    // The SQL is assembled on each call because the IN list needs one placeholder per id, so the
    // statement text depends on the list size.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE calendar SET selected = ? WHERE ownerUserId = ? AND calendarId IN (")
    val _inputSize: Int = calendarIds.size
    // Example: three ids append ?,?,? to give IN (?,?,?). An empty list gives IN (), which SQLite
    // accepts as matching no row, so nothing is updated.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (selected) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        val _tmpOwnerUserId: String? = ownerUserId.value
        if (_tmpOwnerUserId == null) throw IllegalStateException("Cannot bind NULLABLE value 'value' of inline class 'OwnerUserId' to a NOT NULL column.")
        _stmt.bindText(_argIndex, _tmpOwnerUserId)
        // Ids fill positions from 3 upward in list order. With three ids they take 3, 4 and 5,
        // matching the number of placeholders appended above.
        _argIndex = 3
        for (_item: CalendarId in calendarIds) {
          val _tmpCalendarId: CalendarId = _item
          if (_tmpCalendarId == null) throw IllegalStateException("Cannot bind NULLABLE value 'value' of inline class 'CalendarId' to a NOT NULL column.")
          _stmt.bindText(_argIndex, _tmpCalendarId.value)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overwrites syncStatus on every owned calendar with one value, stored through fromSyncStatus as
   * the adapters do. Rows without an owner keep their status.
   */
  public override suspend fun updateAllSyncStatus(syncStatus: SyncStatus): Unit {
    val _sql: String = "UPDATE calendar SET syncStatus = ? WHERE ownerUserId IS NOT NULL"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, DatabaseTypeConverters.fromSyncStatus(syncStatus))
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Lists no converter classes to supply, because every conversion in this class calls
     * DatabaseTypeConverters directly.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
