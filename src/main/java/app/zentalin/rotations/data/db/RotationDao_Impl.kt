/*
 * Maps rotations and their per-day rows between Kotlin objects and two SQLite tables, rotation and
 * rotation_day, using a RoomDatabase. Writes go through adapter objects built once in init. Each
 * adapter pairs one SQL statement with a bind function that fills its placeholders from an entity,
 * and the suspend methods run those adapters on a connection from performSuspending. Reads prepare
 * SQL directly, step through the rows and build RotationTable values. The relation readers attach
 * each rotation's days by collecting rotation ids first, loading the matching rotation_day rows
 * through fetchRotationDays, and then stepping the same statement again. Methods that delegate to
 * the base class run its logic inside one transaction.
 */
package app.zentalin.rotations.data.db

import kotlin.reflect.KClass
import androidx.collection.LongSparseArray
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.RoomSQLiteQuery.Companion.copyFrom
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchLongSparseArray
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteQuery

import app.zentalin.common.data.room.DatabaseTypeConverters

import kotlinx.coroutines.flow.Flow

/**
 * Implements RotationDao's abstract queries and transactional wrappers against the one database
 * handle passed in, which every adapter and query here shares.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class RotationDao_Impl(
  __db: RoomDatabase,
) : RotationDao() {
  /**
   * Database handle that every read and write goes through; the adapters below hold no connection
   * of their own and are handed one on each call.
   */
  private val __db: RoomDatabase

  /**
   * Insert that skips a row whose insert hits a constraint conflict instead of failing;
   * insertOrIgnore uses it.
   */
  private val __insertAdapterOfRotationTable: EntityInsertAdapter<RotationTable>

  /**
   * Same column binding as the adapter above but with INSERT OR REPLACE, so an existing row that
   * conflicts is removed and the new one written in its place.
   */
  private val __insertAdapterOfRotationTable_1: EntityInsertAdapter<RotationTable>

  /**
   * Inserts day rows and skips any that conflict; internalInsertRotationDays uses it.
   */
  private val __insertAdapterOfRotationDayTable: EntityInsertAdapter<RotationDayTable>

  /**
   * Update keyed on id that leaves a row unchanged when the new values would conflict with a
   * constraint.
   */
  private val __updateAdapterOfRotationTable: EntityDeleteOrUpdateAdapter<RotationTable>

  /**
   * Update keyed on id with OR REPLACE, so rows that would conflict with the new values are
   * removed to let the update through.
   */
  private val __updateAdapterOfRotationTable_1: EntityDeleteOrUpdateAdapter<RotationTable>

  /**
   * Delete matched by id alone; no other field of the entity affects which row is removed.
   */
  private val __deleteAdapterOfRotationTable: EntityDeleteOrUpdateAdapter<RotationTable>

  init {
    this.__db = __db
    this.__insertAdapterOfRotationTable = object : EntityInsertAdapter<RotationTable>() {
      // nullif(?, 0) turns a bound id of 0 into NULL, so an entity with id 0 lets SQLite choose
      // the key when id is an integer primary key, while a non-zero id is stored as given.
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `rotation` (`id`,`rotationUuid`,`cloudId`,`cloudInSync`,`deleted`,`localLastModified`,`cloudLastModified`,`title`,`days`,`sortOrder`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

      // Binds in the same order as the column list: indexes 1 to 10 map to id through sortOrder,
      // so adding or moving a column means changing both the SQL and these indexes together.
      protected override fun bind(statement: SQLiteStatement, entity: RotationTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.rotationUuid)
        val _tmpCloudId: String? = entity.cloudId
        // A null cloudId has to be bound with bindNull, because bindText takes a non-null String.
        if (_tmpCloudId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCloudId)
        }
        // SQLite has no boolean type, so the flags are stored as 1 or 0; the readers below treat
        // any non-zero value as true.
        val _tmp: Int = if (entity.cloudInSync) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(5, _tmp_1.toLong())
        // Timestamps are bound as REAL values, so they round-trip as Double with no conversion.
        statement.bindDouble(6, entity.localLastModified)
        statement.bindDouble(7, entity.cloudLastModified)
        statement.bindText(8, entity.title)
        // days and sortOrder are Int in Kotlin and are widened to Long for binding; reading them
        // back narrows them with toInt.
        statement.bindLong(9, entity.days.toLong())
        statement.bindLong(10, entity.sortOrder.toLong())
      }
    }
    this.__insertAdapterOfRotationTable_1 = object : EntityInsertAdapter<RotationTable>() {
      // Example: if a row with id 5 already exists, inserting an entity with id 5 replaces that
      // row entirely, where the OR IGNORE adapter would skip the insert.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `rotation` (`id`,`rotationUuid`,`cloudId`,`cloudInSync`,`deleted`,`localLastModified`,`cloudLastModified`,`title`,`days`,`sortOrder`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RotationTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.rotationUuid)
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
        statement.bindLong(9, entity.days.toLong())
        statement.bindLong(10, entity.sortOrder.toLong())
      }
    }
    this.__insertAdapterOfRotationDayTable = object : EntityInsertAdapter<RotationDayTable>() {
      // Same nullif(?, 0) rule as the rotation insert, so a day with id 0 receives a key chosen by
      // the database.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `rotation_day` (`id`,`day`,`templateIds`,`rotationId`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RotationDayTable) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.day.toLong())
        // templateIds is a List<String> flattened into one text column by stringsToString;
        // fetchRotationDays reverses this with stringToStrings, so both conversions must agree on
        // the format.
        val _tmp: String = DatabaseTypeConverters.stringsToString(entity.templateIds)
        statement.bindText(3, _tmp)
        // rotationId links the day to its rotation row's id; fetchRotationDays and
        // deleteAllDaysForRotation both select on this column.
        statement.bindLong(4, entity.rotationId)
      }
    }
    this.__updateAdapterOfRotationTable = object : EntityDeleteOrUpdateAdapter<RotationTable>() {
      // Eleven placeholders: the ten SET values followed by the WHERE id, so the row is found by
      // the entity's own id and id is rewritten with the same value.
      protected override fun createQuery(): String = "UPDATE OR IGNORE `rotation` SET `id` = ?,`rotationUuid` = ?,`cloudId` = ?,`cloudInSync` = ?,`deleted` = ?,`localLastModified` = ?,`cloudLastModified` = ?,`title` = ?,`days` = ?,`sortOrder` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: RotationTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.rotationUuid)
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
        statement.bindLong(9, entity.days.toLong())
        statement.bindLong(10, entity.sortOrder.toLong())
        // The eleventh value picks the row to update; because entity.id is bound here as well as
        // in SET, this adapter cannot move a row to a different id.
        statement.bindLong(11, entity.id)
      }
    }
    this.__updateAdapterOfRotationTable_1 = object : EntityDeleteOrUpdateAdapter<RotationTable>() {
      protected override fun createQuery(): String = "UPDATE OR REPLACE `rotation` SET `id` = ?,`rotationUuid` = ?,`cloudId` = ?,`cloudInSync` = ?,`deleted` = ?,`localLastModified` = ?,`cloudLastModified` = ?,`title` = ?,`days` = ?,`sortOrder` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: RotationTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.rotationUuid)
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
        statement.bindLong(9, entity.days.toLong())
        statement.bindLong(10, entity.sortOrder.toLong())
        // Same binding as the OR IGNORE update; only the conflict rule in the SQL differs.
        statement.bindLong(11, entity.id)
      }
    }
    this.__deleteAdapterOfRotationTable = object : EntityDeleteOrUpdateAdapter<RotationTable>() {
      protected override fun createQuery(): String = "DELETE FROM `rotation` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: RotationTable) {
        // Only the key is bound, matching the single placeholder in the DELETE.
        statement.bindLong(1, entity.id)
      }
    }
  }

  /**
   * The flags ask for a writable connection inside a transaction; insertAndReturnId hands back the
   * row key for the caller.
   */
  public override suspend fun insertOrIgnore(item: RotationTable): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRotationTable.insertAndReturnId(_connection, item)
  }

  /**
   * Returns one key per day in input order; the whole list is written in the same transaction.
   */
  public override suspend fun internalInsertRotationDays(days: List<RotationDayTable>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRotationDayTable.insertAndReturnIdsList(_connection, days)
  }

  public override suspend fun delete(item: RotationTable): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfRotationTable.handle(_connection, item)
  }

  /**
   * handleMultiple runs the delete once for each item inside one transaction, so an exception part
   * way through rolls back the deletes already done.
   */
  public override suspend fun delete(items: List<RotationTable>): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfRotationTable.handleMultiple(_connection, items)
  }

  /**
   * OR IGNORE drops a conflicting update without raising an error, so the call returns normally
   * even when the row was not changed.
   */
  public override suspend fun updateOrIgnore(item: RotationTable): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfRotationTable.handle(_connection, item)
  }

  public override suspend fun updateOrIgnore(items: List<RotationTable>): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfRotationTable.handleMultiple(_connection, items)
  }

  /**
   * Runs the base class's own implementation inside a single transaction, so every read and write
   * it makes through this DAO commits together or rolls back together.
   */
  public override suspend fun insertOrIgnoreLocally(item: RotationTable): Long = performInTransactionSuspending(__db) {
    super@RotationDao_Impl.insertOrIgnoreLocally(item)
  }

  public override suspend fun updateOrIgnoreLocally(item: RotationTable): Unit = performInTransactionSuspending(__db) {
    super@RotationDao_Impl.updateOrIgnoreLocally(item)
  }

  /**
   * Same transaction wrapping for the list form; an exception escaping the base implementation
   * undoes all its writes for the batch.
   */
  public override suspend fun updateOrIgnoreLocally(items: List<RotationTable>): Unit = performInTransactionSuspending(__db) {
    super@RotationDao_Impl.updateOrIgnoreLocally(items)
  }

  public override suspend fun insertRotationDays(days: List<RotationDayTable>): Unit = performInTransactionSuspending(__db) {
    super@RotationDao_Impl.insertRotationDays(days)
  }

  /**
   * The transaction keeps readers on other connections from seeing a rotation's days half
   * replaced, whatever order of delete and insert the base class uses.
   */
  public override suspend fun replaceDaysForRotation(rotation: RotationTable, days: List<RotationDayTable>): Unit = performInTransactionSuspending(__db) {
    super@RotationDao_Impl.replaceDaysForRotation(rotation, days)
  }

  public override fun observeRotationsNotDeleted(): Flow<List<RotationWithDays>> {
    // Emits only rows not marked deleted, in ascending sortOrder.
    val _sql: String = "SELECT * FROM rotation WHERE deleted = 0 ORDER BY sortOrder ASC"
    // createFlow runs the block again and emits a fresh list whenever rotation or rotation_day
    // changes, so edits to days alone also refresh subscribers; the true flag reads both tables in
    // one transaction.
    return createFlow(__db, true, arrayOf("rotation_day", "rotation")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRotationUuid: Int = getColumnIndexOrThrow(_stmt, "rotationUuid")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDays: Int = getColumnIndexOrThrow(_stmt, "days")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        // Keyed by rotation id; each value is the list that fetchRotationDays fills and that the
        // matching result object then holds.
        val _collectionRotationDays: LongSparseArray<ArrayList<RotationDayTable>> = LongSparseArray<ArrayList<RotationDayTable>>()
        // The first pass only gathers ids, so every rotation gets a list, even one with no days.
        while (_stmt.step()) {
          val _key: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionRotationDays.containsKey(_key)) {
            _collectionRotationDays.put(_key, ArrayList<RotationDayTable>())
          }
        }
        // reset rewinds the statement so the second loop steps over the same rows again without
        // preparing the SQL again.
        _stmt.reset()
        // Example: rows with ids 3 and 7 give the keys {3, 7}; rotation_day rows with rotationId 7
        // are appended to key 7's list, and key 3 keeps an empty list.
        fetchRotationDays(_connection, _collectionRotationDays)
        val _result: MutableList<RotationWithDays> = mutableListOf<RotationWithDays>()
        while (_stmt.step()) {
          var _item_1: RotationWithDays
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRotationUuid: String
          _tmpRotationUuid = _stmt.getText(_columnIndexOfRotationUuid)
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
          val _tmpDays: Int
          _tmpDays = _stmt.getLong(_columnIndexOfDays).toInt()
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          // checkNotNull holds because the first pass added a list for every id the second pass
          // can see, as both passes step through the same result.
          _item_1 = RotationWithDays(RotationTable(_tmpId,_tmpRotationUuid,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpTitle,_tmpDays,_tmpSortOrder),checkNotNull(_collectionRotationDays.get(_stmt.getLong(_columnIndexOfId))))
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun findRotationsByUuids(uuids: List<String>): List<RotationWithDays> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM rotation WHERE rotationUuid IN (")
    val _inputSize: Int = uuids.size
    // Adds one ? for each uuid, bound in order below, so the SQL text changes with the size of the
    // list.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ORDER BY sortOrder ASC")
    val _sql: String = _stringBuilder.toString()
    // Read-only connection inside a transaction, so the rotation rows and their day rows come from
    // one consistent state.
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding starts at index 1 and follows list order; duplicate uuids still match each row
        // only once, since IN tests membership.
        for (_item: String in uuids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRotationUuid: Int = getColumnIndexOrThrow(_stmt, "rotationUuid")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDays: Int = getColumnIndexOrThrow(_stmt, "days")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _collectionRotationDays: LongSparseArray<ArrayList<RotationDayTable>> = LongSparseArray<ArrayList<RotationDayTable>>()
        while (_stmt.step()) {
          val _key: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionRotationDays.containsKey(_key)) {
            _collectionRotationDays.put(_key, ArrayList<RotationDayTable>())
          }
        }
        _stmt.reset()
        fetchRotationDays(_connection, _collectionRotationDays)
        val _result: MutableList<RotationWithDays> = mutableListOf<RotationWithDays>()
        while (_stmt.step()) {
          var _item_1: RotationWithDays
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRotationUuid: String
          _tmpRotationUuid = _stmt.getText(_columnIndexOfRotationUuid)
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
          val _tmpDays: Int
          _tmpDays = _stmt.getLong(_columnIndexOfDays).toInt()
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          // Same two-pass scheme as observeRotationsNotDeleted: the day lists were filled before
          // this loop, so each object gets its complete list.
          _item_1 = RotationWithDays(RotationTable(_tmpId,_tmpRotationUuid,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpTitle,_tmpDays,_tmpSortOrder),checkNotNull(_collectionRotationDays.get(_stmt.getLong(_columnIndexOfId))))
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun findRotationByUuid(uuid: String): RotationWithDays? {
    val _sql: String = "SELECT * FROM rotation WHERE rotationUuid = ?"
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uuid)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRotationUuid: Int = getColumnIndexOrThrow(_stmt, "rotationUuid")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDays: Int = getColumnIndexOrThrow(_stmt, "days")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _collectionRotationDays: LongSparseArray<ArrayList<RotationDayTable>> = LongSparseArray<ArrayList<RotationDayTable>>()
        // Even for a single lookup, the id of every matching row is collected before the days are
        // loaded.
        while (_stmt.step()) {
          val _key: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionRotationDays.containsKey(_key)) {
            _collectionRotationDays.put(_key, ArrayList<RotationDayTable>())
          }
        }
        _stmt.reset()
        fetchRotationDays(_connection, _collectionRotationDays)
        val _result: RotationWithDays?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRotationUuid: String
          _tmpRotationUuid = _stmt.getText(_columnIndexOfRotationUuid)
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
          val _tmpDays: Int
          _tmpDays = _stmt.getLong(_columnIndexOfDays).toInt()
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _item: RotationTable = RotationTable(_tmpId,_tmpRotationUuid,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpTitle,_tmpDays,_tmpSortOrder)
          val _tmpRotationDaysCollection: ArrayList<RotationDayTable>
          val _key_1: Long = _stmt.getLong(_columnIndexOfId)
          _tmpRotationDaysCollection = checkNotNull(_collectionRotationDays.get(_key_1))
          _result = RotationWithDays(_item,_tmpRotationDaysCollection)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun findRotationNames(): List<String> {
    val _sql: String = "SELECT title FROM rotation WHERE deleted = 0"
    // The last flag is false: a single SELECT with no related rows needs no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf<String>()
        while (_stmt.step()) {
          val _item: String
          // Column 0 is title, the only column selected.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun findIdForUuid(uuid: String): Long? {
    val _sql: String = "SELECT id FROM rotation WHERE rotationUuid = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uuid)
        // The result is null both when no row matches and when the id column holds NULL.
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

  public override suspend fun getLastSortOrder(): Int? {
    // Example: non-deleted rows with sortOrder 0, 1 and 4 yield 4; with no non-deleted rows the
    // query returns no row and the result is null.
    val _sql: String = "SELECT sortOrder FROM rotation WHERE deleted = 0 ORDER BY sortOrder DESC LIMIT 1"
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
   * Removes every day row for the given rotation id and leaves the rotation rows untouched.
   */
  public override suspend fun deleteAllDaysForRotation(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM rotation_day WHERE rotationId = ?"
    // use closes the statement once the delete has run, even if step throws.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    }
  }

  public override suspend fun execRawQuery(query: SupportSQLiteQuery): Int {
    // Copies the caller's query and its arguments into a RoomRawQuery, so its SQL and bindings can
    // be applied to this connection's statement.
    val __query: RoomRawQuery = copyFrom(query).toRoomRawQuery()
    return performSuspending(__db, true, false) { _connection ->
      val _sql: String = __query.sql
      _connection.prepare(_sql).use { _stmt ->
        __query.getBindingFunction().invoke(_stmt)
        val _result: Int
        // Reads column 0 of the first row as an Int; a query that returns no rows gives 0, and any
        // further rows are never read.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      }
    }
  }

  private fun fetchRotationDays(_connection: SQLiteConnection,
      _map: LongSparseArray<ArrayList<RotationDayTable>>) {
    // An empty map means there were no rotation rows, so no query is needed and every caller's
    // lists stay as they are.
    if (_map.isEmpty()) {
      return
    }
    // Too many keys for one IN clause: fetch in chunks.
    if (_map.size() > 999) {
      // Each smaller chunk of keys is loaded by calling this method again, so every IN clause
      // stays within the 999-key bound checked above.
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        fetchRotationDays(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `id`,`day`,`templateIds`,`rotationId` FROM `rotation_day` WHERE `rotationId` IN (")
    val _inputSize: Int = _map.size()
    // Adds one placeholder per map key; the loop below binds the keys in the map's own key order.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    val _mapSize: Int = _map.size()
    for (i in 0 until _mapSize) {
      _stmt.bindLong(_argIndex, _map.keyAt(i))
      _argIndex++
    }
    try {
      // rotationId is looked up by name; if it is absent the method returns early and every list
      // stays empty.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "rotationId")
      if (_itemKeyIndex == -1) {
        return
      }
      // These fixed indexes follow the explicit column order in the SELECT above.
      val _columnIndexOfId: Int = 0
      val _columnIndexOfDay: Int = 1
      val _columnIndexOfTemplateIds: Int = 2
      val _columnIndexOfRotationId: Int = 3
      while (_stmt.step()) {
        val _tmpKey: Long
        _tmpKey = _stmt.getLong(_itemKeyIndex)
        // A row whose rotationId is not a key is skipped, so only the requested rotations receive
        // days.
        val _tmpRelation: ArrayList<RotationDayTable>? = _map.get(_tmpKey)
        if (_tmpRelation != null) {
          val _item_1: RotationDayTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDay: Int
          _tmpDay = _stmt.getLong(_columnIndexOfDay).toInt()
          val _tmpTemplateIds: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfTemplateIds)
          _tmpTemplateIds = DatabaseTypeConverters.stringToStrings(_tmp)
          val _tmpRotationId: Long
          _tmpRotationId = _stmt.getLong(_columnIndexOfRotationId)
          _item_1 = RotationDayTable(_tmpId,_tmpDay,_tmpTemplateIds,_tmpRotationId)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      // The statement is closed on every path, including the early return when rotationId is
      // missing.
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list: this DAO converts types through direct calls on
     * DatabaseTypeConverters, so no converter instance has to be supplied.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
