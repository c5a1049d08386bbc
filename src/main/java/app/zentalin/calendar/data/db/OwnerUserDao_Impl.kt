/*
 * Reads and writes the owner_user table through Room, and pairs each owner with the calendar rows
 * whose ownerUserId equals its userId. Writes run through performSuspending inside a write
 * transaction. One-shot reads run read-only. Observe methods return Flows from createFlow, which
 * run their query again when the listed tables change. The relation queries read one statement
 * twice: the first pass collects userIds into a map of empty lists, the private fetch helper fills
 * those lists from calendar, and the second pass builds each result with its list. Wherever an
 * OwnerUserId is bound, its value must be non-null or an IllegalStateException is thrown.
 */
package app.zentalin.calendar.data.db

import androidx.collection.ArrayMap
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchArrayMap
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.data.room.DatabaseTypeConverters
import app.zentalin.sharing.data.db.OwnerUserTable
import app.zentalin.sharing.data.db.OwnerUserTableWithCalendarTables

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class OwnerUserDao_Impl(
  __db: RoomDatabase,
) : OwnerUserDao {
  /**
   * Database that every query here runs on; set once in init and never replaced.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfOwnerUserTable: EntityInsertAdapter<OwnerUserTable>

  /**
   * Rewrites all four columns of the row whose id equals the entity's id; it uses five slots
   * because the id is bound twice.
   */
  private val __updateAdapterOfOwnerUserTable: EntityDeleteOrUpdateAdapter<OwnerUserTable>
  init {
    this.__db = __db
    this.__insertAdapterOfOwnerUserTable = object : EntityInsertAdapter<OwnerUserTable>() {
      // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid. Any other id
      // replaces the existing row with that id because of OR REPLACE. Example: id 0 inserts a new
      // row, while id 7 overwrites row 7.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `owner_user` (`id`,`userId`,`name`,`color`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: OwnerUserTable) {
        statement.bindLong(1, entity.id)
        val _tmpuserId: OwnerUserId = entity.userId
        // checkNotNull throws IllegalStateException with this message when the wrapped value is
        // null, so nothing is written for this entity.
        val _data: String = checkNotNull(_tmpuserId.value) { "Cannot bind NULLABLE value 'value' of inline class 'OwnerUserId' to a NOT NULL column." }
        statement.bindText(2, _data)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.color)
      }
    }
    this.__updateAdapterOfOwnerUserTable = object : EntityDeleteOrUpdateAdapter<OwnerUserTable>() {
      // OR ABORT makes a constraint failure fail only this statement; an id that matches no row
      // updates nothing.
      protected override fun createQuery(): String = "UPDATE OR ABORT `owner_user` SET `id` = ?,`userId` = ?,`name` = ?,`color` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: OwnerUserTable) {
        statement.bindLong(1, entity.id)
        val _tmpuserId: OwnerUserId = entity.userId
        val _data: String = checkNotNull(_tmpuserId.value) { "Cannot bind NULLABLE value 'value' of inline class 'OwnerUserId' to a NOT NULL column." }
        statement.bindText(2, _data)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.color)
        // Slot 5 is the WHERE id, so the id column is set to the value it already has and the row
        // is found by that value.
        statement.bindLong(5, entity.id)
      }
    }
  }

  /**
   * The arguments false, true make this a write run inside a transaction, so a bind failure on any
   * entity rolls back the whole batch. Returns one rowid per entity in list order; an empty list
   * gives an empty result.
   */
  public override suspend fun insertAll(ownerUsers: List<OwnerUserTable>): List<Long> = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfOwnerUserTable.insertAndReturnIdsList(_connection, ownerUsers)
  }

  public override fun observeOwnerUsersWithCalendars(): Flow<List<OwnerUserTableWithCalendarTables>> {
    val _sql: String = "SELECT * FROM owner_user"
    // With true, the owner query and the calendar query run in one transaction, so both read the
    // same state. Listing both tables makes the Flow query again when either table changes.
    return createFlow(__db, true, arrayOf("calendar", "owner_user")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        // Keyed by userId. ArrayMap keeps one entry per key, so two owners with the same userId
        // share one list.
        val _collectionCalendar: ArrayMap<String, MutableList<CalendarTable>> = ArrayMap()
        // First pass: only collects keys, so the helper can fetch every owner's calendars with a
        // single IN query.
        while (_stmt.step()) {
          val _tmpKey: String = _stmt.getText(_columnIndexOfUserId)
          if (!_collectionCalendar.containsKey(_tmpKey)) {
            _collectionCalendar.put(_tmpKey, mutableListOf())
          }
        }
        // reset rewinds the statement so the second loop reads the same rows again from the start.
        _stmt.reset()
        // Must run between the two passes. The second loop reads lists through getValue, which
        // throws for a missing key; every key it asks for was added in the first pass.
        __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection, _collectionCalendar)
        val _result: MutableList<OwnerUserTableWithCalendarTables> = mutableListOf()
        while (_stmt.step()) {
          val _item: OwnerUserTableWithCalendarTables
          val _tmpEntity: OwnerUserTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: OwnerUserId
          _tmpUserId = OwnerUserId(_stmt.getText(_columnIndexOfUserId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          _tmpEntity = OwnerUserTable(_tmpId, _tmpUserId, _tmpName, _tmpColor)
          // Example: owners "a" and "b" with calendars owned only by "a" give "a" its calendars
          // and "b" an empty list.
          val _tmpCalendarTablesCollection: List<CalendarTable> = _collectionCalendar.getValue(_stmt.getText(_columnIndexOfUserId))
          _item = OwnerUserTableWithCalendarTables(_tmpEntity, _tmpCalendarTablesCollection)
          _result.add(_item)
        }
        // An empty owner_user table yields an empty list, and the helper returns early on the
        // empty map.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeOwnerWithCalendars(ownerUserId: OwnerUserId): Flow<OwnerUserTableWithCalendarTables?> {
    val _sql: String = "SELECT * FROM owner_user WHERE userId = ?"
    return createFlow(__db, true, arrayOf("calendar", "owner_user")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The value is checked inside the Flow block, so a null value shows up as an error when
        // the Flow is collected, not when this method is called.
        val _tmpOwnerUserIdValue: String? = ownerUserId.value
        if (_tmpOwnerUserIdValue == null) {
          throw IllegalStateException("Cannot bind NULLABLE value 'value' of inline class 'OwnerUserId' to a NOT NULL column.")
        }
        _stmt.bindText(1, _tmpOwnerUserIdValue)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _collectionCalendar: ArrayMap<String, MutableList<CalendarTable>> = ArrayMap()
        while (_stmt.step()) {
          val _tmpKey: String = _stmt.getText(_columnIndexOfUserId)
          if (!_collectionCalendar.containsKey(_tmpKey)) {
            _collectionCalendar.put(_tmpKey, mutableListOf())
          }
        }
        _stmt.reset()
        __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection, _collectionCalendar)
        // Only the first matching row is used, and any further rows with the same userId are
        // ignored. When no row matches, the Flow emits null.
        val _result: OwnerUserTableWithCalendarTables?
        if (_stmt.step()) {
          val _tmpEntity: OwnerUserTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: OwnerUserId
          _tmpUserId = OwnerUserId(_stmt.getText(_columnIndexOfUserId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          _tmpEntity = OwnerUserTable(_tmpId, _tmpUserId, _tmpName, _tmpColor)
          val _tmpCalendarTablesCollection: List<CalendarTable> = _collectionCalendar.getValue(_stmt.getText(_columnIndexOfUserId))
          _result = OwnerUserTableWithCalendarTables(_tmpEntity, _tmpCalendarTablesCollection)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeSelectedOwnerUserIds(): Flow<List<OwnerUserId>> {
    // DISTINCT drops repeated owners. IS NOT NULL means getText never reads a null column.
    val _sql: String = "SELECT DISTINCT ownerUserId FROM calendar WHERE ownerUserId IS NOT NULL AND selected = 1"
    // With false, this single query runs without a transaction. Only calendar is watched, so a
    // change to owner_user alone does not emit again.
    return createFlow(__db, false, arrayOf("calendar")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<OwnerUserId> = mutableListOf()
        while (_stmt.step()) {
          val _item: OwnerUserId
          // Column 0 is the only selected column.
          _item = OwnerUserId(_stmt.getText(0))
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getOwnerUsers(): List<OwnerUserTable> {
    val _sql: String = "SELECT * FROM owner_user"
    // The arguments true, false make this a read-only query outside a transaction. It returns a
    // snapshot list, which is empty when the table has no rows.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _result: MutableList<OwnerUserTable> = mutableListOf()
        while (_stmt.step()) {
          val _item: OwnerUserTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: OwnerUserId
          _tmpUserId = OwnerUserId(_stmt.getText(_columnIndexOfUserId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          _item = OwnerUserTable(_tmpId, _tmpUserId, _tmpName, _tmpColor)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same query and row mapping as getOwnerUsers.
   */
  public override suspend fun findAll(): List<OwnerUserTable> {
    val _sql: String = "SELECT * FROM owner_user"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _result: MutableList<OwnerUserTable> = mutableListOf()
        while (_stmt.step()) {
          val _item: OwnerUserTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: OwnerUserId
          _tmpUserId = OwnerUserId(_stmt.getText(_columnIndexOfUserId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          _item = OwnerUserTable(_tmpId, _tmpUserId, _tmpName, _tmpColor)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row with this userId. If no row matches, nothing changes and no error is raised.
   */
  public override suspend fun deleteOwnerUser(ownerUserId: OwnerUserId): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM owner_user WHERE userId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _tmpOwnerUserIdValue: String? = ownerUserId.value
      if (_tmpOwnerUserIdValue == null) {
        throw IllegalStateException("Cannot bind NULLABLE value 'value' of inline class 'OwnerUserId' to a NOT NULL column.")
      }
      _stmt.bindText(1, _tmpOwnerUserIdValue)
      // step runs the DELETE; its return value is not needed.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every row of owner_user in one statement inside a write transaction.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM owner_user"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun updateColor(ownerUserId: OwnerUserId, color: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE owner_user SET color = ? WHERE userId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Slot 1 takes the new color and slot 2 the userId of the WHERE clause, matching the order
      // of the placeholders. Every row with that userId gets the new color.
      _stmt.bindText(_argIndex, color)
      _argIndex = 2
      val _tmpOwnerUserIdValue: String? = ownerUserId.value
      if (_tmpOwnerUserIdValue == null) {
        throw IllegalStateException("Cannot bind NULLABLE value 'value' of inline class 'OwnerUserId' to a NOT NULL column.")
      }
      _stmt.bindText(_argIndex, _tmpOwnerUserIdValue)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  // Fills each owner's calendar list; large key sets are fetched in chunks to stay under SQLite's bind-variable limit.
  private fun __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection: SQLiteConnection, _map: ArrayMap<String, MutableList<CalendarTable>>) {
    val _mapKeySet: Set<String> = _map.keys
    // With no owners there are no lists to fill, so no query is prepared.
    if (_mapKeySet.isEmpty()) {
      return
    }
    // More than 999 keys cannot be bound in one statement. recursiveFetchArrayMap calls this
    // function again on smaller maps, and each of those ends up on the single-query path below.
    // Example: 1500 keys are split before any SQL is built.
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true) { _tmpMap -> __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection, _tmpMap) }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `id`,`syncStatus`,`lastSyncDate`,`name`,`type`,`color`,`ownerUserId`,`selected`,`reSyncDate`,`lastSyncSchemaVersion`,`calendarId`,`cloudId`,`cloudInSync`,`localLastModified`,`cloudLastModified`,`deleted` FROM `calendar` WHERE `ownerUserId` IN (")
    val _inputSize: Int = _mapKeySet.size
    // appendPlaceholders writes one ? per key separated by commas; for example, 3 keys give ?,?,?.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Keys are bound in key-set order from index 1, one per placeholder.
    for (_item: String in _mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "ownerUserId")
      // If the ownerUserId column cannot be found, nothing is added and every list stays empty.
      // The statement is still closed by the finally block.
      if (_itemKeyIndex == -1) {
        return
      }
      // Positions follow the column order of the SELECT above.
      val _columnIndexOfId: Int = 0
      val _columnIndexOfSyncStatus: Int = 1
      val _columnIndexOfLastSyncDate: Int = 2
      val _columnIndexOfName: Int = 3
      val _columnIndexOfType: Int = 4
      val _columnIndexOfColor: Int = 5
      val _columnIndexOfUserId: Int = 6
      val _columnIndexOfSelected: Int = 7
      val _columnIndexOfReSyncDate: Int = 8
      val _columnIndexOfLastSyncSchemaVersion: Int = 9
      // calendarId and cloudId sit at positions 10 and 11 under these names.
      val _columnIndexOfId_1: Int = 10
      val _columnIndexOfId_2: Int = 11
      val _columnIndexOfCloudInSync: Int = 12
      val _columnIndexOfLocalLastModified: Int = 13
      val _columnIndexOfCloudLastModified: Int = 14
      val _columnIndexOfDeleted: Int = 15
      while (_stmt.step()) {
        val _tmpKey: String?
        if (_stmt.isNull(_itemKeyIndex)) {
          _tmpKey = null
        } else {
          _tmpKey = _stmt.getText(_itemKeyIndex)
        }
        // A row is skipped when its ownerUserId is null or is not a key in the map.
        if (_tmpKey != null) {
          val _tmpRelation: MutableList<CalendarTable>? = _map.get(_tmpKey)
          if (_tmpRelation != null) {
            val _item_1: CalendarTable
            val _tmpId: Long
            _tmpId = _stmt.getLong(_columnIndexOfId)
            val _tmpSyncStatus: SyncStatus
            val _tmp: String
            _tmp = _stmt.getText(_columnIndexOfSyncStatus)
            // syncStatus is stored as text and converted by DatabaseTypeConverters; type, just
            // below, is stored as an integer and converted the same way.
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
            val _tmpUserId: OwnerUserId?
            if (_stmt.isNull(_columnIndexOfUserId)) {
              _tmpUserId = null
            } else {
              _tmpUserId = OwnerUserId(_stmt.getText(_columnIndexOfUserId))
            }
            val _tmpSelected: Boolean
            // SQLite has no boolean type, so any nonzero integer reads as true and 0 reads as
            // false.
            _tmpSelected = _stmt.getLong(_columnIndexOfSelected).toInt() != 0
            val _tmpReSyncDate: String?
            if (_stmt.isNull(_columnIndexOfReSyncDate)) {
              _tmpReSyncDate = null
            } else {
              _tmpReSyncDate = _stmt.getText(_columnIndexOfReSyncDate)
            }
            val _tmpLastSyncSchemaVersion: Int
            _tmpLastSyncSchemaVersion = _stmt.getLong(_columnIndexOfLastSyncSchemaVersion).toInt()
            val _tmpCalendarId: CalendarId
            // calendarId is read without a null check, so the column is expected to hold text on
            // every row.
            _tmpCalendarId = CalendarId(_stmt.getText(_columnIndexOfId_1))
            val _tmpCloudId: String?
            if (_stmt.isNull(_columnIndexOfId_2)) {
              _tmpCloudId = null
            } else {
              _tmpCloudId = _stmt.getText(_columnIndexOfId_2)
            }
            val _tmpCloudInSync: Boolean
            _tmpCloudInSync = _stmt.getLong(_columnIndexOfCloudInSync).toInt() != 0
            val _tmpLocalLastModified: Double
            // Both modification times are read as floating-point values.
            _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
            val _tmpCloudLastModified: Double
            _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
            val _tmpDeleted: Boolean
            _tmpDeleted = _stmt.getLong(_columnIndexOfDeleted).toInt() != 0
            _item_1 = CalendarTable(_tmpId, _tmpSyncStatus, _tmpLastSyncDate, _tmpName, _tmpType, _tmpColor, _tmpUserId, _tmpSelected, _tmpReSyncDate, _tmpLastSyncSchemaVersion, _tmpCalendarId, _tmpCloudId, _tmpCloudInSync, _tmpLocalLastModified, _tmpCloudLastModified, _tmpDeleted)
            // Adds to the list the caller placed in the map, so the caller's second pass sees it
            // without anything being returned.
            _tmpRelation.add(_item_1)
          }
        }
      }
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns no classes because DatabaseTypeConverters is called directly as an object, so the
     * database needs no converter instance for this class.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
