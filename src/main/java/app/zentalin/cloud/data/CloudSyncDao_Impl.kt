/*
 * Reads and writes the cloud-sync bookkeeping columns (cloudId, cloudInSync, cloudLastModified,
 * localLastModified) of the calendar, event, template, rotation and report tables through Room's
 * SQLiteConnection API. Each public method prepares one statement inside performSuspending, binds
 * arguments by 1-based index, steps it, and closes it in a finally block. The find*ForSync readers
 * make two passes over a single statement. The first pass collects the keys of child rows, private
 * relationAdapter helpers then batch-load those children with IN queries, and the second pass
 * builds the parent-with-children objects. Writes run in a transaction, and
 * observeHasPendingCloudSyncChanges returns a Flow that re-queries whenever any of five tables
 * changes.
 */
package app.zentalin.cloud.data

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.RoomSQLiteQuery
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchArrayMap
import androidx.room.util.recursiveFetchLongSparseArray
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteQuery

import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.data.room.DatabaseTypeConverters
import app.zentalin.event.data.db.EventTable
import app.zentalin.event.data.db.EventWithRelations
import app.zentalin.event.domain.models.EventType
import app.zentalin.reports.data.db.ReportTable
import app.zentalin.rotations.data.db.RotationDayTable
import app.zentalin.rotations.data.db.RotationTable
import app.zentalin.rotations.data.db.RotationWithDays
import app.zentalin.shared.data.db.BreakTable
import app.zentalin.shared.data.db.LocationTable
import app.zentalin.shared.data.db.NotificationTable
import app.zentalin.sharing.data.db.OwnerUserTable
import app.zentalin.templates.data.db.TemplateTable
import app.zentalin.templates.data.db.TemplateTableForEvent
import app.zentalin.templates.data.db.TemplateWithRelations

import java.util.Date
import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
class CloudSyncDao_Impl(
  __db: RoomDatabase,
) : CloudSyncDao() {
  /**
   * Database handed to every performSuspending and createFlow call; it picks the connection, and
   * sets up the transaction when one is requested.
   */
  private val __db: RoomDatabase

  /**
   * Supplies the INSERT SQL and its bindings for insertCalendar; it is created once and reused for
   * every insert.
   */
  private val __insertAdapterOfCalendarTable: EntityInsertAdapter<CalendarTable>

  /**
   * Supplies the UPDATE SQL and its bindings for updateCalendar; the target row is matched by its
   * primary key id.
   */
  private val __updateAdapterOfCalendarTable: EntityDeleteOrUpdateAdapter<CalendarTable>
  /**
   * Both adapters are anonymous subclasses: createQuery returns the SQL text, and bind fills its
   * placeholders from a CalendarTable each time a row is written.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfCalendarTable = object : EntityInsertAdapter<CalendarTable>() {
      // nullif(?, 0) turns an id of 0 into NULL, which makes SQLite assign a fresh rowid; any
      // other id is stored as given. For example, id 0 inserts with the next free rowid, while id
      // 42 inserts as 42. OR ABORT makes a constraint conflict, such as an id that already exists,
      // fail the statement with an exception instead of replacing the row.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `calendar` (`id`,`syncStatus`,`lastSyncDate`,`name`,`type`,`color`,`ownerUserId`,`selected`,`reSyncDate`,`lastSyncSchemaVersion`,`calendarId`,`cloudId`,`cloudInSync`,`localLastModified`,`cloudLastModified`,`deleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholders 1 to 16 are filled in the exact column order of createQuery, so adding or
      // moving a column means editing both lists together.
      protected override fun bind(statement: SQLiteStatement, entity: CalendarTable) {
        statement.bindLong(1, entity.id)
        // Sync status is stored as text produced by DatabaseTypeConverters; the readers below turn
        // it back with toSyncStatus.
        statement.bindText(2, DatabaseTypeConverters.fromSyncStatus(entity.syncStatus))
        val _tmpLastSyncDate: String? = entity.lastSyncDate
        // A null lastSyncDate gets an explicit NULL binding, so the column holds SQL NULL rather
        // than any text.
        if (_tmpLastSyncDate == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpLastSyncDate)
        }
        statement.bindText(4, entity.name)
        // The calendar-type converter returns an Int, which is widened to Long because
        // SQLiteStatement binds integers only as 64-bit values.
        statement.bindLong(5, DatabaseTypeConverters.fromCalendarType(entity.type).toLong())
        statement.bindText(6, entity.color)
        // A missing owner and an owner wrapper whose value is null both end up as NULL in slot 7;
        // the queries below use ownerUserId IS NULL to separate these rows from owned ones.
        val _tmpOwnerUserId: OwnerUserId? = entity.ownerUserId
        val _tmpValue: String? = _tmpOwnerUserId?.value
        if (_tmpValue == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpValue)
        }
        // Booleans are stored as 1 or 0; every reader in this class turns any non-zero value back
        // into true.
        val _tmp: Int = if (entity.selected) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmpReSyncDate: String? = entity.reSyncDate
        if (_tmpReSyncDate == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpReSyncDate)
        }
        statement.bindLong(10, entity.lastSyncSchemaVersion.toLong())
        // calendarId is bound from its wrapped text with no NULL branch, unlike the nullable
        // columns around it.
        statement.bindText(11, entity.calendarId.value)
        val _tmpCloudId: String? = entity.cloudId
        if (_tmpCloudId == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpCloudId)
        }
        val _tmp_1: Int = if (entity.cloudInSync) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        // Both modification stamps are Doubles and are bound as REAL; localLastModified is the
        // value the get*LocalLastModified methods later read back.
        statement.bindDouble(14, entity.localLastModified)
        statement.bindDouble(15, entity.cloudLastModified)
        val _tmp_2: Int = if (entity.deleted) 1 else 0
        statement.bindLong(16, _tmp_2.toLong())
      }
    }
    this.__updateAdapterOfCalendarTable = object : EntityDeleteOrUpdateAdapter<CalendarTable>() {
      // Uses the same sixteen SET columns as the insert, plus a seventeenth placeholder for WHERE
      // id. The row is found by its current id, and id is rewritten with that same value. OR ABORT
      // fails the statement on a constraint conflict. An id that matches no row changes nothing
      // and is not an error.
      protected override fun createQuery(): String = "UPDATE OR ABORT `calendar` SET `id` = ?,`syncStatus` = ?,`lastSyncDate` = ?,`name` = ?,`type` = ?,`color` = ?,`ownerUserId` = ?,`selected` = ?,`reSyncDate` = ?,`lastSyncSchemaVersion` = ?,`calendarId` = ?,`cloudId` = ?,`cloudInSync` = ?,`localLastModified` = ?,`cloudLastModified` = ?,`deleted` = ? WHERE `id` = ?"

      // Binding mirrors the insert adapter slot for slot; keep the two in step whenever the
      // calendar columns change.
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
        val _tmpValue: String? = _tmpOwnerUserId?.value
        if (_tmpValue == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpValue)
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
        statement.bindText(11, entity.calendarId.value)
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
        // Slot 17 feeds the WHERE clause, so the update targets the row whose id equals entity.id;
        // slot 1 writes that same value back into id.
        statement.bindLong(17, entity.id)
      }
    }
  }

  /**
   * Fills per-event notification lists in tmpMap, keyed by event id, with one SELECT … WHERE
   * eventId IN (…) on the caller's connection and transaction. Callers seed each key with an empty
   * list beforehand, and this method only appends. An event with no notification rows therefore
   * keeps its empty list, and no key is added or removed.
   */
  private fun relationAdapterOfNotificationTable(connection: SQLiteConnection,
      tmpMap: LongSparseArray<MutableList<NotificationTable>>) {
    // No keys means no query at all, which also avoids preparing a statement with an empty IN
    // list.
    if (tmpMap.isEmpty()) {
      return
    }
    // Above 999 keys, recursiveFetchLongSparseArray splits the map into chunks of at most 999 and
    // re-enters this method for each one, so no single statement binds more than 999 parameters.
    // For example, 2500 keys run as chunks of 999, 999 and 502. Passing true tells it the values
    // are shared list objects, so rows appended per chunk already sit in the caller's lists.
    if (tmpMap.size() > 999) {
      recursiveFetchLongSparseArray(tmpMap, true) { _tmpMap ->
        relationAdapterOfNotificationTable(connection, _tmpMap)
      }
      return
    }
    // The SQL text is built per call because the number of ? placeholders must equal the key
    // count; appendPlaceholders writes them comma-separated, so three keys give ?,?,?.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `id`,`notificationUuid`,`direction`,`origin`,`offset`,`date`,`eventId`,`templateId` FROM `notification` WHERE `eventId` IN (")
    val _inputSize: Int = tmpMap.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    // Bind indexes start at 1 and follow the map's key order. Order does not matter to IN, but
    // each key needs its own slot, so _argIndex ends at keyCount + 1.
    var _argIndex: Int = 1
    for (_item: Int in 0 until tmpMap.size()) {
      val _tmpKey: Long = tmpMap.keyAt(_item)
      _stmt.bindLong(_argIndex, _tmpKey)
      _argIndex++
    }
    try {
      // The key column is found by name. If it is absent, the method returns without adding
      // anything, and the finally block still closes the statement.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "eventId")
      if (_itemKeyIndex == -1) {
        return
      }
      // Each result row is routed to its parent's list by the row's eventId value.
      while (_stmt.step()) {
        val _tmpKey_1: Long?
        if (_stmt.isNull(_itemKeyIndex)) {
          _tmpKey_1 = null
        } else {
          _tmpKey_1 = _stmt.getLong(_itemKeyIndex)
        }
        // A row with a NULL eventId cannot match any bound key, since NULL IN (…) is never true,
        // so this skip is only a guard.
        if (_tmpKey_1 == null) {
          continue
        }
        val _tmpRelation: MutableList<NotificationTable>? = tmpMap.get(_tmpKey_1)
        // Rows whose key has no entry in the map are ignored; with the IN filter, every returned
        // key was one of the bound ones.
        if (_tmpRelation != null) {
          val _tmpId: Long
          // Columns are read by fixed positions 0 to 7, matching the order in the SELECT string
          // above rather than looking them up by name; reordering that string means renumbering
          // these reads.
          _tmpId = _stmt.getLong(0)
          val _tmpNotificationUuid: String
          _tmpNotificationUuid = _stmt.getText(1)
          val _tmpDirection: Int
          _tmpDirection = _stmt.getLong(2).toInt()
          val _tmpOrigin: Int
          _tmpOrigin = _stmt.getLong(3).toInt()
          val _tmpOffset: Double
          _tmpOffset = _stmt.getDouble(4)
          val _tmpDate: Date?
          val _tmp: Long?
          if (_stmt.isNull(5)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(5)
          }
          _tmpDate = DatabaseTypeConverters.timestampToDate(_tmp)
          val _tmpEventId: Long?
          if (_stmt.isNull(6)) {
            _tmpEventId = null
          } else {
            _tmpEventId = _stmt.getLong(6)
          }
          val _tmpTemplateId: Long?
          if (_stmt.isNull(7)) {
            _tmpTemplateId = null
          } else {
            _tmpTemplateId = _stmt.getLong(7)
          }
          // Rows are appended in the order SQLite returns them; the query has no ORDER BY, so
          // callers get no guaranteed order within a list.
          _tmpRelation.add(NotificationTable(_tmpId,_tmpNotificationUuid,_tmpDirection,_tmpOrigin,_tmpOffset,_tmpDate,_tmpEventId,_tmpTemplateId))
        }
      }
    } finally {
      // The statement is closed on every path, including the early return and any exception thrown
      // while reading a row.
      _stmt.close()
    }
  }

  /**
   * Same batch pattern as the notification loader, but it fills per-event break lists by matching
   * break.eventId against the keys. findEventsForSync seeds one empty list per event id before
   * calling it.
   */
  private fun relationAdapterOfBreakTable(connection: SQLiteConnection,
      tmpMap: LongSparseArray<MutableList<BreakTable>>) {
    if (tmpMap.isEmpty()) {
      return
    }
    // Lists are shared with the chunks (true), so no copy-back is needed after each chunk of at
    // most 999 event ids.
    if (tmpMap.size() > 999) {
      recursiveFetchLongSparseArray(tmpMap, true) { _tmpMap ->
        relationAdapterOfBreakTable(connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // Seven columns in a fixed order; the positional reads below depend on this order.
    _stringBuilder.append("SELECT `id`,`breakUuid`,`startTime`,`duration`,`isWorkTime`,`templateId`,`eventId` FROM `break` WHERE `eventId` IN (")
    val _inputSize: Int = tmpMap.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    var _argIndex: Int = 1
    for (_item: Int in 0 until tmpMap.size()) {
      val _tmpKey: Long = tmpMap.keyAt(_item)
      _stmt.bindLong(_argIndex, _tmpKey)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "eventId")
      if (_itemKeyIndex == -1) {
        return
      }
      // Loop ends when step returns false; the key is re-read on each row because a single query
      // returns breaks for many events.
      while (_stmt.step()) {
        val _tmpKey_1: Long?
        if (_stmt.isNull(_itemKeyIndex)) {
          _tmpKey_1 = null
        } else {
          _tmpKey_1 = _stmt.getLong(_itemKeyIndex)
        }
        if (_tmpKey_1 == null) {
          continue
        }
        val _tmpRelation: MutableList<BreakTable>? = tmpMap.get(_tmpKey_1)
        if (_tmpRelation != null) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpBreakUuid: String
          _tmpBreakUuid = _stmt.getText(1)
          val _tmpStartTime: Double
          _tmpStartTime = _stmt.getDouble(2)
          val _tmpDuration: Double
          _tmpDuration = _stmt.getDouble(3)
          val _tmpIsWorkTime: Boolean
          val _tmp: Int
          // isWorkTime is stored as an integer, and any non-zero value, not only 1, reads as true.
          _tmp = _stmt.getLong(4).toInt()
          _tmpIsWorkTime = _tmp != 0
          val _tmpTemplateId: Long?
          if (_stmt.isNull(5)) {
            _tmpTemplateId = null
          } else {
            _tmpTemplateId = _stmt.getLong(5)
          }
          val _tmpEventId: Long?
          if (_stmt.isNull(6)) {
            _tmpEventId = null
          } else {
            _tmpEventId = _stmt.getLong(6)
          }
          // Both foreign keys are kept on the BreakTable as read, nullable and unchanged, even
          // though only eventId decided which list the row joined.
          _tmpRelation.add(BreakTable(_tmpId,_tmpBreakUuid,_tmpStartTime,_tmpDuration,_tmpIsWorkTime,_tmpTemplateId,_tmpEventId))
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Twin of relationAdapterOfBreakTable that groups breaks by templateId instead of eventId;
   * findTemplatesForSync uses it with template ids as keys. A break row with both ids set can
   * appear under an event in one load and under a template in another.
   */
  private fun relationAdapterOfLongAsBreakTable(connection: SQLiteConnection,
      tmpMap: LongSparseArray<MutableList<BreakTable>>) {
    if (tmpMap.isEmpty()) {
      return
    }
    if (tmpMap.size() > 999) {
      recursiveFetchLongSparseArray(tmpMap, true) { _tmpMap ->
        relationAdapterOfLongAsBreakTable(connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // Only the WHERE column differs from the event-keyed break query; the column list and
    // positional reads are identical.
    _stringBuilder.append("SELECT `id`,`breakUuid`,`startTime`,`duration`,`isWorkTime`,`templateId`,`eventId` FROM `break` WHERE `templateId` IN (")
    val _inputSize: Int = tmpMap.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    var _argIndex: Int = 1
    for (_item: Int in 0 until tmpMap.size()) {
      val _tmpKey: Long = tmpMap.keyAt(_item)
      _stmt.bindLong(_argIndex, _tmpKey)
      _argIndex++
    }
    try {
      // The grouping key here is templateId, so the early return fires if that column cannot be
      // found in the result.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "templateId")
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        val _tmpKey_1: Long?
        if (_stmt.isNull(_itemKeyIndex)) {
          _tmpKey_1 = null
        } else {
          _tmpKey_1 = _stmt.getLong(_itemKeyIndex)
        }
        // Breaks with a NULL templateId belong to no template; the IN filter already excludes
        // them, and this check only guards.
        if (_tmpKey_1 == null) {
          continue
        }
        val _tmpRelation: MutableList<BreakTable>? = tmpMap.get(_tmpKey_1)
        if (_tmpRelation != null) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpBreakUuid: String
          _tmpBreakUuid = _stmt.getText(1)
          val _tmpStartTime: Double
          _tmpStartTime = _stmt.getDouble(2)
          val _tmpDuration: Double
          _tmpDuration = _stmt.getDouble(3)
          val _tmpIsWorkTime: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(4).toInt()
          _tmpIsWorkTime = _tmp != 0
          val _tmpTemplateId: Long?
          if (_stmt.isNull(5)) {
            _tmpTemplateId = null
          } else {
            _tmpTemplateId = _stmt.getLong(5)
          }
          val _tmpEventId: Long?
          if (_stmt.isNull(6)) {
            _tmpEventId = null
          } else {
            _tmpEventId = _stmt.getLong(6)
          }
          // The row goes into the list of the template it matched, taken from tmpMap by
          // templateId.
          _tmpRelation.add(BreakTable(_tmpId,_tmpBreakUuid,_tmpStartTime,_tmpDuration,_tmpIsWorkTime,_tmpTemplateId,_tmpEventId))
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Notification loader keyed by templateId, used by findTemplatesForSync; apart from the WHERE
   * and key column, it matches the eventId version step for step.
   */
  private fun relationAdapterOfLongAsNotificationTable(connection: SQLiteConnection,
      tmpMap: LongSparseArray<MutableList<NotificationTable>>) {
    if (tmpMap.isEmpty()) {
      return
    }
    if (tmpMap.size() > 999) {
      recursiveFetchLongSparseArray(tmpMap, true) { _tmpMap ->
        relationAdapterOfLongAsNotificationTable(connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // The same eight columns at the same positions as the event-keyed query, filtered by
    // templateId instead.
    _stringBuilder.append("SELECT `id`,`notificationUuid`,`direction`,`origin`,`offset`,`date`,`eventId`,`templateId` FROM `notification` WHERE `templateId` IN (")
    val _inputSize: Int = tmpMap.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    var _argIndex: Int = 1
    for (_item: Int in 0 until tmpMap.size()) {
      val _tmpKey: Long = tmpMap.keyAt(_item)
      _stmt.bindLong(_argIndex, _tmpKey)
      _argIndex++
    }
    try {
      // If templateId is missing from the result, no notification is attached to any template and
      // each seeded list stays empty.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "templateId")
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        val _tmpKey_1: Long?
        if (_stmt.isNull(_itemKeyIndex)) {
          _tmpKey_1 = null
        } else {
          _tmpKey_1 = _stmt.getLong(_itemKeyIndex)
        }
        if (_tmpKey_1 == null) {
          continue
        }
        val _tmpRelation: MutableList<NotificationTable>? = tmpMap.get(_tmpKey_1)
        if (_tmpRelation != null) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpNotificationUuid: String
          _tmpNotificationUuid = _stmt.getText(1)
          val _tmpDirection: Int
          _tmpDirection = _stmt.getLong(2).toInt()
          val _tmpOrigin: Int
          _tmpOrigin = _stmt.getLong(3).toInt()
          val _tmpOffset: Double
          _tmpOffset = _stmt.getDouble(4)
          val _tmpDate: Date?
          val _tmp: Long?
          if (_stmt.isNull(5)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(5)
          }
          _tmpDate = DatabaseTypeConverters.timestampToDate(_tmp)
          val _tmpEventId: Long?
          if (_stmt.isNull(6)) {
            _tmpEventId = null
          } else {
            _tmpEventId = _stmt.getLong(6)
          }
          val _tmpTemplateId: Long?
          if (_stmt.isNull(7)) {
            _tmpTemplateId = null
          } else {
            _tmpTemplateId = _stmt.getLong(7)
          }
          // Appended to the matching template's list; the order inside a list follows the database
          // scan.
          _tmpRelation.add(NotificationTable(_tmpId,_tmpNotificationUuid,_tmpDirection,_tmpOrigin,_tmpOffset,_tmpDate,_tmpEventId,_tmpTemplateId))
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Resolves calendar ids to at most one CalendarTable each. Callers put every key with a null
   * value, and this method replaces the value for keys that have a row. Keys with no calendar row
   * stay null, which becomes a null calendar on the parent object.
   */
  private fun relationAdapterOfOptionalCalendarTableAsLong(connection: SQLiteConnection,
      tmpMap: LongSparseArray<CalendarTable?>) {
    if (tmpMap.isEmpty()) {
      return
    }
    if (tmpMap.size() > 999) {
      // Passes false because the values are single objects, not shared lists:
      // recursiveFetchLongSparseArray copies each chunk's filled values back into the caller's map
      // after that chunk loads.
      recursiveFetchLongSparseArray(tmpMap, false) { _tmpMap ->
        relationAdapterOfOptionalCalendarTableAsLong(connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // Selects all sixteen calendar columns in the same order as the adapters, and filters on the
    // primary key id.
    _stringBuilder.append("SELECT `id`,`syncStatus`,`lastSyncDate`,`name`,`type`,`color`,`ownerUserId`,`selected`,`reSyncDate`,`lastSyncSchemaVersion`,`calendarId`,`cloudId`,`cloudInSync`,`localLastModified`,`cloudLastModified`,`deleted` FROM `calendar` WHERE `id` IN (")
    val _inputSize: Int = tmpMap.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    var _argIndex: Int = 1
    for (_item: Int in 0 until tmpMap.size()) {
      val _tmpKey: Long = tmpMap.keyAt(_item)
      _stmt.bindLong(_argIndex, _tmpKey)
      _argIndex++
    }
    try {
      // Rows are matched on id, which is also column 0, so the key and _tmpId read the same value.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "id")
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        // id is read without a NULL check because it is the primary key being looked up.
        val _tmpKey_1: Long = _stmt.getLong(_itemKeyIndex)
        // containsKey is used instead of get because the stored values are still null, and a null
        // from get would not tell a requested key from a missing one.
        if (tmpMap.containsKey(_tmpKey_1)) {
          val _tmpValue: CalendarTable?
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpSyncStatus: SyncStatus
          val _tmp: String
          _tmp = _stmt.getText(1)
          // The status text is converted back through the converter that wrote it in the adapters.
          _tmpSyncStatus = DatabaseTypeConverters.toSyncStatus(_tmp)
          val _tmpLastSyncDate: String?
          if (_stmt.isNull(2)) {
            _tmpLastSyncDate = null
          } else {
            _tmpLastSyncDate = _stmt.getText(2)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(3)
          val _tmpType: CalendarType
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(4).toInt()
          // The stored integer is narrowed with toInt before toCalendarType maps it to a
          // CalendarType.
          _tmpType = DatabaseTypeConverters.toCalendarType(_tmp_1)
          val _tmpColor: String
          _tmpColor = _stmt.getText(5)
          val _tmpOwnerUserId: OwnerUserId?
          val _tmp_2: String?
          if (_stmt.isNull(6)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(6)
          }
          // A NULL owner column gives a null OwnerUserId; any stored text is wrapped as it is.
          if (_tmp_2 == null) {
            _tmpOwnerUserId = null
          } else {
            _tmpOwnerUserId = OwnerUserId(_tmp_2)
          }
          val _tmpSelected: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(7).toInt()
          _tmpSelected = _tmp_3 != 0
          val _tmpReSyncDate: String?
          if (_stmt.isNull(8)) {
            _tmpReSyncDate = null
          } else {
            _tmpReSyncDate = _stmt.getText(8)
          }
          val _tmpLastSyncSchemaVersion: Int
          // lastSyncSchemaVersion is stored as an integer and narrowed to Int for the entity.
          _tmpLastSyncSchemaVersion = _stmt.getLong(9).toInt()
          val _tmpCalendarId: CalendarId
          val _tmpValue_1: String
          _tmpValue_1 = _stmt.getText(10)
          _tmpCalendarId = CalendarId(_tmpValue_1)
          val _tmpCloudId: String?
          if (_stmt.isNull(11)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(11)
          }
          val _tmpIsCloudInSync: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(12).toInt()
          _tmpIsCloudInSync = _tmp_4 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(13)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(14)
          val _tmpDeleted: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(15).toInt()
          _tmpDeleted = _tmp_5 != 0
          _tmpValue = CalendarTable(_tmpId,_tmpSyncStatus,_tmpLastSyncDate,_tmpName,_tmpType,_tmpColor,_tmpOwnerUserId,_tmpSelected,_tmpReSyncDate,_tmpLastSyncSchemaVersion,_tmpCalendarId,_tmpCloudId,_tmpIsCloudInSync,_tmpLocalLastModified,_tmpCloudLastModified,_tmpDeleted)
          // put overwrites the null placeholder for this id. Because id is the primary key, at
          // most one row per key arrives.
          tmpMap.put(_tmpKey_1, _tmpValue)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Resolves owner user ids, which are text keys, to OwnerUserTable rows from owner_user; an
   * ArrayMap is used because the keys are strings. Keys with no row keep their null value.
   */
  private fun relationAdapterOfOptionalOwnerUserTableAsString(connection: SQLiteConnection,
      tmpMap: ArrayMap<String, OwnerUserTable?>) {
    // keys is a live view of the map's key set. Putting values for keys that already exist, as
    // this method does, leaves the set and its iteration order unchanged while binding.
    val _introspectedMap: MutableSet<String> = tmpMap.keys
    if (_introspectedMap.isEmpty()) {
      return
    }
    if (tmpMap.size > 999) {
      // String keys are chunked through recursiveFetchArrayMap; false means each chunk's filled
      // values are copied back into tmpMap after that chunk runs.
      recursiveFetchArrayMap(tmpMap, false) { _tmpMap ->
        relationAdapterOfOptionalOwnerUserTableAsString(connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // owner_user rows are matched on their userId column, not on the numeric id.
    _stringBuilder.append("SELECT `id`,`userId`,`name`,`color` FROM `owner_user` WHERE `userId` IN (")
    val _inputSize: Int = _introspectedMap.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    var _argIndex: Int = 1
    // Each user id is bound as text in the key set's iteration order, one slot per key.
    for (_item: String in _introspectedMap) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "userId")
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        val _tmpKey: String
        val _tmp: String
        // userId is read as non-null text; a NULL userId could not have matched a bound key,
        // because NULL IN (…) is never true.
        _tmp = _stmt.getText(_itemKeyIndex)
        _tmpKey = _tmp
        if (tmpMap.containsKey(_tmpKey)) {
          val _tmpValue: OwnerUserTable?
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpUserId: OwnerUserId
          val _tmpValue_1: String
          _tmpValue_1 = _stmt.getText(1)
          _tmpUserId = OwnerUserId(_tmpValue_1)
          val _tmpName: String
          _tmpName = _stmt.getText(2)
          val _tmpColor: String
          _tmpColor = _stmt.getText(3)
          // The stored userId is wrapped in OwnerUserId, while the map key stays the plain string
          // the parent row held.
          _tmpValue = OwnerUserTable(_tmpId,_tmpUserId,_tmpName,_tmpColor)
          tmpMap.put(_tmpKey, _tmpValue)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Fills per-rotation lists of RotationDayTable rows matched by rotationId. Here the key column
   * is read straight as a Long with no NULL branch, and the same value becomes the day's
   * non-nullable rotationId.
   */
  private fun relationAdapterOfRotationDayTable(connection: SQLiteConnection,
      tmpMap: LongSparseArray<MutableList<RotationDayTable>>) {
    if (tmpMap.isEmpty()) {
      return
    }
    if (tmpMap.size() > 999) {
      // List values are shared, so chunks of at most 999 rotation ids need no copy-back.
      recursiveFetchLongSparseArray(tmpMap, true) { _tmpMap ->
        relationAdapterOfRotationDayTable(connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `id`,`day`,`templateIds`,`rotationId` FROM `rotation_day` WHERE `rotationId` IN (")
    val _inputSize: Int = tmpMap.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    var _argIndex: Int = 1
    for (_item: Int in 0 until tmpMap.size()) {
      val _tmpKey: Long = tmpMap.keyAt(_item)
      _stmt.bindLong(_argIndex, _tmpKey)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "rotationId")
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        val _tmpKey_1: Long
        // Rows with a NULL rotationId never pass the IN filter, so the key read here is always one
        // of the bound ids.
        _tmpKey_1 = _stmt.getLong(_itemKeyIndex)
        val _tmpRelation: MutableList<RotationDayTable>? = tmpMap.get(_tmpKey_1)
        if (_tmpRelation != null) {
          val _item_1: RotationDayTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpDay: Int
          _tmpDay = _stmt.getLong(1).toInt()
          val _tmpTemplateIds: List<String>
          val _tmp: String
          _tmp = _stmt.getText(2)
          // templateIds is a single text column split into a list by stringToStrings; its format
          // is whatever DatabaseTypeConverters defines.
          _tmpTemplateIds = DatabaseTypeConverters.stringToStrings(_tmp)
          val _tmpRotationId: Long
          _tmpRotationId = _stmt.getLong(3)
          _item_1 = RotationDayTable(_tmpId,_tmpDay,_tmpTemplateIds,_tmpRotationId)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Resolves the template ids that events reference to a reduced TemplateTableForEvent holding six
   * template columns. The id column is selected last and used only for matching; it is not passed
   * to the projection's constructor.
   */
  private fun relationAdapterOfTemplateTableForEvent(connection: SQLiteConnection,
      tmpMap: LongSparseArray<TemplateTableForEvent?>) {
    if (tmpMap.isEmpty()) {
      return
    }
    if (tmpMap.size() > 999) {
      recursiveFetchLongSparseArray(tmpMap, false) { _tmpMap ->
        relationAdapterOfTemplateTableForEvent(connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // id sits at position 6 only to serve as the match key; positions 0 to 5 feed the constructor
    // in order.
    _stringBuilder.append("SELECT `templateUuid`,`title`,`abbreviation`,`color`,`allDay`,`sortOrder`,`id` FROM `template` WHERE `id` IN (")
    val _inputSize: Int = tmpMap.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    var _argIndex: Int = 1
    for (_item: Int in 0 until tmpMap.size()) {
      val _tmpKey: Long = tmpMap.keyAt(_item)
      _stmt.bindLong(_argIndex, _tmpKey)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "id")
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        val _tmpKey_1: Long = _stmt.getLong(_itemKeyIndex)
        // As with calendars, containsKey tells requested keys from others while their values are
        // still null.
        if (tmpMap.containsKey(_tmpKey_1)) {
          val _tmpValue: TemplateTableForEvent?
          val _tmpTemplateUuid: String
          _tmpTemplateUuid = _stmt.getText(0)
          val _tmpTitle: String?
          if (_stmt.isNull(1)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(1)
          }
          val _tmpAbbreviation: String
          _tmpAbbreviation = _stmt.getText(2)
          val _tmpColor: String
          _tmpColor = _stmt.getText(3)
          val _tmpAllDay: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(4).toInt()
          _tmpAllDay = _tmp != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(5).toInt()
          _tmpValue = TemplateTableForEvent(_tmpTemplateUuid,_tmpTitle,_tmpAbbreviation,_tmpColor,_tmpAllDay,_tmpSortOrder)
          // Replaces the null seed, so an event whose template row exists will see this projection
          // in pass two.
          tmpMap.put(_tmpKey_1, _tmpValue)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Runs a caller-built SupportSQLiteQuery and returns the first column of its first row as an
   * Int, or 0 when no row comes back. The query is copied into a RoomRawQuery so its arguments can
   * be applied to the freshly prepared statement through getBindingFunction. Example: a first row
   * whose first column holds 5 returns 5; a Long above Int.MAX_VALUE would wrap through toInt.
   */
  protected override suspend fun execRawQuery(query: SupportSQLiteQuery): Int {
    val _rawQuery: RoomRawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery()
    val _sql: String = _rawQuery.sql
    // Runs read-only and outside a transaction, on whichever connection performSuspending
    // provides.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Applies the original query's bound arguments to this statement, in the order the query
        // defined them.
        _rawQuery.getBindingFunction().invoke(_stmt)
        val _result: Int
        // Only one step is taken, so any later rows are ignored.
        if (_stmt.step()) {
          val _tmp: Long
          _tmp = _stmt.getLong(0)
          _result = _tmp.toInt()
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
   * Returns calendars with no owner whose cloudInSync flag is 0, one CalendarTable per row and no
   * relations. Because it issues a single query, it runs read-only without a transaction.
   */
  public override suspend fun findCalendarsForSync(): List<CalendarTable> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM calendar WHERE cloudInSync = 0 AND ownerUserId IS NULL"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Column positions for SELECT * are looked up by name once, before stepping;
      // getColumnIndexOrThrow throws if the table lacks any mapped column.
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
      val _columnIndexOfIsCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
      val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
      val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
      val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
      val _result: MutableList<CalendarTable> = mutableListOf<CalendarTable>()
      // Each row is decoded in constructor order. Nullable columns get an explicit isNull check,
      // and non-null ones are read directly.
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
        val _tmp_2: String?
        if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
          _tmp_2 = null
        } else {
          _tmp_2 = _stmt.getText(_columnIndexOfOwnerUserId)
        }
        if (_tmp_2 == null) {
          _tmpOwnerUserId = null
        } else {
          _tmpOwnerUserId = OwnerUserId(_tmp_2)
        }
        val _tmpSelected: Boolean
        val _tmp_3: Int
        _tmp_3 = _stmt.getLong(_columnIndexOfSelected).toInt()
        // Booleans decode as non-zero means true, the reverse of the 1/0 the adapters write.
        _tmpSelected = _tmp_3 != 0
        val _tmpReSyncDate: String?
        if (_stmt.isNull(_columnIndexOfReSyncDate)) {
          _tmpReSyncDate = null
        } else {
          _tmpReSyncDate = _stmt.getText(_columnIndexOfReSyncDate)
        }
        val _tmpLastSyncSchemaVersion: Int
        _tmpLastSyncSchemaVersion = _stmt.getLong(_columnIndexOfLastSyncSchemaVersion).toInt()
        val _tmpCalendarId: CalendarId
        val _tmpValue: String
        _tmpValue = _stmt.getText(_columnIndexOfCalendarId)
        _tmpCalendarId = CalendarId(_tmpValue)
        val _tmpCloudId: String?
        if (_stmt.isNull(_columnIndexOfCloudId)) {
          _tmpCloudId = null
        } else {
          _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
        }
        val _tmpIsCloudInSync: Boolean
        val _tmp_4: Int
        _tmp_4 = _stmt.getLong(_columnIndexOfIsCloudInSync).toInt()
        _tmpIsCloudInSync = _tmp_4 != 0
        val _tmpLocalLastModified: Double
        _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
        val _tmpCloudLastModified: Double
        _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
        val _tmpDeleted: Boolean
        val _tmp_5: Int
        _tmp_5 = _stmt.getLong(_columnIndexOfDeleted).toInt()
        _tmpDeleted = _tmp_5 != 0
        // The sixteen arguments follow CalendarTable's constructor order, which happens to match
        // the column order here.
        _item =
            CalendarTable(_tmpId,_tmpSyncStatus,_tmpLastSyncDate,_tmpName,_tmpType,_tmpColor,_tmpOwnerUserId,_tmpSelected,_tmpReSyncDate,_tmpLastSyncSchemaVersion,_tmpCalendarId,_tmpCloudId,_tmpIsCloudInSync,_tmpLocalLastModified,_tmpCloudLastModified,_tmpDeleted)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns unsynced events with no owner, together with their breaks, template projection,
   * calendar, notifications and owner. It runs read-only inside a transaction (third argument
   * true), so the main query and the five relation queries all read the same state of the tables.
   */
  public override suspend fun findEventsForSync(): List<EventWithRelations> = performSuspending(__db, true, true) { _connection ->
    val _sql: String = "SELECT * FROM event WHERE cloudInSync = 0 AND ownerUserId IS NULL"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfEventUuid: Int = getColumnIndexOrThrow(_stmt, "eventUuid")
      val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
      val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
      val _columnIndexOfIsCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
      val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
      val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
      val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
      val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
      val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
      val _columnIndexOfAllDay: Int = getColumnIndexOrThrow(_stmt, "allDay")
      val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfRecurrencerule: Int = getColumnIndexOrThrow(_stmt, "recurrenceRule")
      val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "templateId")
      val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
      val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
      val _columnIndexOfLocationAddress1: Int = getColumnIndexOrThrow(_stmt, "location_address1")
      val _columnIndexOfLocationAddress2: Int = getColumnIndexOrThrow(_stmt, "location_address2")
      val _columnIndexOfLocationLongitude: Int = getColumnIndexOrThrow(_stmt, "location_longitude")
      val _columnIndexOfLocationLatitude: Int = getColumnIndexOrThrow(_stmt, "location_latitude")
      val _columnIndexOfLocationViewport: Int = getColumnIndexOrThrow(_stmt, "location_viewport")
      // Five key collections. The list-valued ones are seeded with empty lists keyed by event id,
      // and the single-valued ones with null keyed by the foreign id; the relation loaders fill
      // them in place.
      val _collectionBreaks: LongSparseArray<MutableList<BreakTable>> = LongSparseArray<MutableList<BreakTable>>()
      val _collectionTemplate: LongSparseArray<TemplateTableForEvent?> = LongSparseArray<TemplateTableForEvent?>()
      val _collectionCalendar: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
      val _collectionNotifications: LongSparseArray<MutableList<NotificationTable>> = LongSparseArray<MutableList<NotificationTable>>()
      val _collectionOwner: ArrayMap<String, OwnerUserTable?> = ArrayMap<String, OwnerUserTable?>()
      // First pass: only keys are collected here, and no EventTable is built yet.
      while (_stmt.step()) {
        val _tmpKey: Long
        _tmpKey = _stmt.getLong(_columnIndexOfId)
        // The containsKey check keeps the first list if an id appeared twice, so one event never
        // ends up with two lists.
        if (!_collectionBreaks.containsKey(_tmpKey)) {
          _collectionBreaks.put(_tmpKey, mutableListOf<BreakTable>())
        }
        val _tmpKey_1: Long?
        if (_stmt.isNull(_columnIndexOfTemplateId)) {
          _tmpKey_1 = null
        } else {
          _tmpKey_1 = _stmt.getLong(_columnIndexOfTemplateId)
        }
        // Events without a template add no key, and several events sharing template 7 produce the
        // single key 7, so each template is fetched once.
        if (_tmpKey_1 != null) {
          _collectionTemplate.put(_tmpKey_1, null)
        }
        val _tmpKey_2: Long?
        if (_stmt.isNull(_columnIndexOfCalendarId)) {
          _tmpKey_2 = null
        } else {
          _tmpKey_2 = _stmt.getLong(_columnIndexOfCalendarId)
        }
        if (_tmpKey_2 != null) {
          _collectionCalendar.put(_tmpKey_2, null)
        }
        // The event id is read again for the notification map; both list maps use the same key
        // set.
        val _tmpKey_3: Long
        _tmpKey_3 = _stmt.getLong(_columnIndexOfId)
        if (!_collectionNotifications.containsKey(_tmpKey_3)) {
          _collectionNotifications.put(_tmpKey_3, mutableListOf<NotificationTable>())
        }
        // Owner keys are the raw text ids, which the string-keyed loader compares with
        // owner_user.userId.
        val _tmpKey_4: String?
        if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
          _tmpKey_4 = null
        } else {
          _tmpKey_4 = _stmt.getText(_columnIndexOfOwnerUserId)
        }
        if (_tmpKey_4 != null) {
          _collectionOwner.put(_tmpKey_4, null)
        }
      }
      // reset rewinds the statement so the same SELECT runs again from its first row in the second
      // pass; without it, step would keep returning false.
      _stmt.reset()
      // The relation loaders must run between the two passes, because the second pass only reads
      // the filled collections. They share this connection and transaction.
      relationAdapterOfBreakTable(_connection, _collectionBreaks)
      relationAdapterOfTemplateTableForEvent(_connection, _collectionTemplate)
      relationAdapterOfOptionalCalendarTableAsLong(_connection, _collectionCalendar)
      relationAdapterOfNotificationTable(_connection, _collectionNotifications)
      relationAdapterOfOptionalOwnerUserTableAsString(_connection, _collectionOwner)
      val _result: MutableList<EventWithRelations> = mutableListOf<EventWithRelations>()
      // Second pass: each EventTable is built from the row and its relations are attached by
      // lookup.
      while (_stmt.step()) {
        val _item: EventWithRelations
        val _tmpEvent: EventTable
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpEventUuid: String
        _tmpEventUuid = _stmt.getText(_columnIndexOfEventUuid)
        val _tmpDate: Int
        // date and endDate are stored as integers and narrowed to Int.
        _tmpDate = _stmt.getLong(_columnIndexOfDate).toInt()
        val _tmpCloudId: String?
        if (_stmt.isNull(_columnIndexOfCloudId)) {
          _tmpCloudId = null
        } else {
          _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
        }
        val _tmpIsCloudInSync: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfIsCloudInSync).toInt()
        _tmpIsCloudInSync = _tmp != 0
        val _tmpDeleted: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
        _tmpDeleted = _tmp_1 != 0
        val _tmpLocalLastModified: Double
        _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
        val _tmpCloudLastModified: Double
        _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
        val _tmpNote: String?
        if (_stmt.isNull(_columnIndexOfNote)) {
          _tmpNote = null
        } else {
          _tmpNote = _stmt.getText(_columnIndexOfNote)
        }
        val _tmpStartTime: Double
        _tmpStartTime = _stmt.getDouble(_columnIndexOfStartTime)
        val _tmpEndTime: Double
        _tmpEndTime = _stmt.getDouble(_columnIndexOfEndTime)
        val _tmpEndDate: Int
        _tmpEndDate = _stmt.getLong(_columnIndexOfEndDate).toInt()
        val _tmpAllDay: Boolean
        val _tmp_2: Int
        _tmp_2 = _stmt.getLong(_columnIndexOfAllDay).toInt()
        _tmpAllDay = _tmp_2 != 0
        val _tmpType: EventType
        val _tmp_3: Int
        _tmp_3 = _stmt.getLong(_columnIndexOfType).toInt()
        // The event type code goes through DatabaseTypeConverters.toEventType after narrowing to
        // Int.
        _tmpType = DatabaseTypeConverters.toEventType(_tmp_3)
        val _tmpTitle: String?
        if (_stmt.isNull(_columnIndexOfTitle)) {
          _tmpTitle = null
        } else {
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
        }
        val _tmpRecurrencerule: String?
        if (_stmt.isNull(_columnIndexOfRecurrencerule)) {
          _tmpRecurrencerule = null
        } else {
          _tmpRecurrencerule = _stmt.getText(_columnIndexOfRecurrencerule)
        }
        val _tmpTemplateId: Long?
        if (_stmt.isNull(_columnIndexOfTemplateId)) {
          _tmpTemplateId = null
        } else {
          _tmpTemplateId = _stmt.getLong(_columnIndexOfTemplateId)
        }
        val _tmpCalendarId: Long?
        if (_stmt.isNull(_columnIndexOfCalendarId)) {
          _tmpCalendarId = null
        } else {
          _tmpCalendarId = _stmt.getLong(_columnIndexOfCalendarId)
        }
        val _tmpOwnerUserId: OwnerUserId?
        val _tmp_4: String?
        if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
          _tmp_4 = null
        } else {
          _tmp_4 = _stmt.getText(_columnIndexOfOwnerUserId)
        }
        if (_tmp_4 == null) {
          _tmpOwnerUserId = null
        } else {
          _tmpOwnerUserId = OwnerUserId(_tmp_4)
        }
        val _tmpLocation: LocationTable?
        if ((_stmt.isNull(_columnIndexOfLocationAddress1)) && (_stmt.isNull(_columnIndexOfLocationAddress2)) && (_stmt.isNull(_columnIndexOfLocationLongitude)) && (_stmt.isNull(_columnIndexOfLocationLatitude)) && (_stmt.isNull(_columnIndexOfLocationViewport))) {
          _tmpLocation = null
        } else {
          val _tmpAddress1: String
          _tmpAddress1 = _stmt.getText(_columnIndexOfLocationAddress1)
          val _tmpAddress2: String?
          if (_stmt.isNull(_columnIndexOfLocationAddress2)) {
            _tmpAddress2 = null
          } else {
            _tmpAddress2 = _stmt.getText(_columnIndexOfLocationAddress2)
          }
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLocationLongitude)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLocationLatitude)
          val _tmpViewport: Double
          _tmpViewport = _stmt.getDouble(_columnIndexOfLocationViewport)
          _tmpLocation =
              LocationTable(_tmpAddress1,_tmpAddress2,_tmpLongitude,_tmpLatitude,_tmpViewport)
        }
        // The constructor order differs from the column order: location is the ninth argument,
        // after cloudLastModified.
        _tmpEvent =
            EventTable(_tmpId,_tmpEventUuid,_tmpDate,_tmpCloudId,_tmpIsCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpLocation,_tmpNote,_tmpStartTime,_tmpEndTime,_tmpEndDate,_tmpAllDay,_tmpType,_tmpTitle,_tmpRecurrencerule,_tmpTemplateId,_tmpCalendarId,_tmpOwnerUserId)
        val _tmpBreakTableCollection: MutableList<BreakTable>
        // Every id seen in pass one got a list, so this lookup throws IllegalStateException only
        // if pass two meets an id that pass one did not. The event receives the same list object
        // the loader filled.
        _tmpBreakTableCollection = _collectionBreaks.get(_stmt.getLong(_columnIndexOfId))
            ?: error("Required value was null.")
        val _tmpTemplate: TemplateTableForEvent?
        val _tmpKey_5: Long?
        if (_stmt.isNull(_columnIndexOfTemplateId)) {
          _tmpKey_5 = null
        } else {
          _tmpKey_5 = _stmt.getLong(_columnIndexOfTemplateId)
        }
        if (_tmpKey_5 != null) {
          // A template id with no matching template row maps to null, so the event's template is
          // null instead of causing an error.
          _tmpTemplate = _collectionTemplate.get(_tmpKey_5)
        } else {
          _tmpTemplate = null
        }
        val _tmpCalendar: CalendarTable?
        val _tmpKey_6: Long?
        if (_stmt.isNull(_columnIndexOfCalendarId)) {
          _tmpKey_6 = null
        } else {
          _tmpKey_6 = _stmt.getLong(_columnIndexOfCalendarId)
        }
        if (_tmpKey_6 != null) {
          // The calendar lookup behaves the same way: a dangling calendarId yields a null
          // calendar.
          _tmpCalendar = _collectionCalendar.get(_tmpKey_6)
        } else {
          _tmpCalendar = null
        }
        val _tmpNotificationTableCollection: MutableList<NotificationTable>
        // Same guarantee as the breaks lookup, since both maps were seeded from the same ids in
        // pass one.
        _tmpNotificationTableCollection = _collectionNotifications.get(_stmt.getLong(_columnIndexOfId))
            ?: error("Required value was null.")
        val _tmpOwner: OwnerUserTable?
        val _tmpKey_7: String?
        if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
          _tmpKey_7 = null
        } else {
          _tmpKey_7 = _stmt.getText(_columnIndexOfOwnerUserId)
        }
        if (_tmpKey_7 != null) {
          // get on the ArrayMap returns the owner loaded for that text id, or null if owner_user
          // had no such row.
          _tmpOwner = _collectionOwner.get(_tmpKey_7)
        } else {
          _tmpOwner = null
        }
        _item =
            EventWithRelations(_tmpEvent,_tmpBreakTableCollection,_tmpTemplate,_tmpCalendar,_tmpNotificationTableCollection,_tmpOwner)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns every report whose cloudInSync is 0, with no owner filter and no relations; it runs
   * read-only inside a transaction.
   */
  public override suspend fun findReportsForSync(): List<ReportTable> = performSuspending(__db, true, true) { _connection ->
    val _sql: String = "SELECT * FROM report WHERE cloudInSync = 0"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfReportUuid: Int = getColumnIndexOrThrow(_stmt, "reportUuid")
      val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
      val _columnIndexOfIsCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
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
      val _result: MutableList<ReportTable> = mutableListOf<ReportTable>()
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
        val _tmpIsCloudInSync: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfIsCloudInSync).toInt()
        _tmpIsCloudInSync = _tmp != 0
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
        // skipTemplates and jobs are each a single text column split into a list by
        // stringToStrings.
        _tmpSkipTemplates = DatabaseTypeConverters.stringToStrings(_tmp_2)
        val _tmpJobs: List<String>
        val _tmp_3: String
        _tmp_3 = _stmt.getText(_columnIndexOfJobs)
        _tmpJobs = DatabaseTypeConverters.stringToStrings(_tmp_3)
        val _tmpConfig: String
        // config and type are returned as raw text with no conversion.
        _tmpConfig = _stmt.getText(_columnIndexOfConfig)
        val _tmpSortOrder: Int
        _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
        val _tmpType: String
        _tmpType = _stmt.getText(_columnIndexOfType)
        val _tmpAutoCreated: Boolean
        val _tmp_4: Int
        _tmp_4 = _stmt.getLong(_columnIndexOfAutoCreated).toInt()
        _tmpAutoCreated = _tmp_4 != 0
        _item =
            ReportTable(_tmpId,_tmpReportUuid,_tmpCloudId,_tmpIsCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpTitle,_tmpSkipTemplates,_tmpJobs,_tmpConfig,_tmpSortOrder,_tmpType,_tmpAutoCreated)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns unsynced rotations with their day rows, using the same two-pass pattern as
   * findEventsForSync but with a single list-valued relation. The trailing space in the SQL has no
   * effect.
   */
  public override suspend fun findRotationsForSync(): List<RotationWithDays> = performSuspending(__db, true, true) { _connection ->
    val _sql: String = "SELECT * FROM rotation WHERE cloudInSync = 0 "
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfRotationUuid: Int = getColumnIndexOrThrow(_stmt, "rotationUuid")
      val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
      val _columnIndexOfIsCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
      val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
      val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
      val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfDays: Int = getColumnIndexOrThrow(_stmt, "days")
      val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
      val _collectionDays: LongSparseArray<MutableList<RotationDayTable>> = LongSparseArray<MutableList<RotationDayTable>>()
      while (_stmt.step()) {
        val _tmpKey: Long
        _tmpKey = _stmt.getLong(_columnIndexOfId)
        // Each rotation id gets one empty list, which the day loader then appends to.
        if (!_collectionDays.containsKey(_tmpKey)) {
          _collectionDays.put(_tmpKey, mutableListOf<RotationDayTable>())
        }
      }
      // Rewinds for the second pass, after relationAdapterOfRotationDayTable has filled the lists.
      _stmt.reset()
      relationAdapterOfRotationDayTable(_connection, _collectionDays)
      val _result: MutableList<RotationWithDays> = mutableListOf<RotationWithDays>()
      while (_stmt.step()) {
        val _item: RotationWithDays
        val _tmpRotation: RotationTable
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
        val _tmpIsCloudInSync: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfIsCloudInSync).toInt()
        _tmpIsCloudInSync = _tmp != 0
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
        // days is read as an Int stored on the rotation; it is separate from the loaded day rows
        // and is not compared with their count.
        _tmpDays = _stmt.getLong(_columnIndexOfDays).toInt()
        val _tmpSortOrder: Int
        _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
        _tmpRotation =
            RotationTable(_tmpId,_tmpRotationUuid,_tmpCloudId,_tmpIsCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpTitle,_tmpDays,_tmpSortOrder)
        val _tmpDaysCollection: MutableList<RotationDayTable>
        // Throws IllegalStateException only if pass two sees a rotation id that pass one did not
        // seed.
        _tmpDaysCollection = _collectionDays.get(_stmt.getLong(_columnIndexOfId))
            ?: error("Required value was null.")
        _item = RotationWithDays(_tmpRotation,_tmpDaysCollection)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns unsynced templates with no owner, together with their breaks and notifications,
   * matched by templateId, and their calendar. Keys are collected in pass one, the three loaders
   * run, and pass two builds TemplateWithRelations.
   */
  public override suspend fun findTemplatesForSync(): List<TemplateWithRelations> = performSuspending(__db, true, true) { _connection ->
    val _sql: String = "SELECT * FROM template WHERE cloudInSync = 0 AND ownerUserId IS NULL"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTemplateUuid: Int = getColumnIndexOrThrow(_stmt, "templateUuid")
      val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
      val _columnIndexOfIsCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
      val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
      val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
      val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
      val _columnIndexOfAbbreviation: Int = getColumnIndexOrThrow(_stmt, "abbreviation")
      val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
      val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
      val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
      val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
      val _columnIndexOfCreated: Int = getColumnIndexOrThrow(_stmt, "created")
      val _columnIndexOfAllDay: Int = getColumnIndexOrThrow(_stmt, "allDay")
      val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
      val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
      val _columnIndexOfLocationAddress1: Int = getColumnIndexOrThrow(_stmt, "location_address1")
      val _columnIndexOfLocationAddress2: Int = getColumnIndexOrThrow(_stmt, "location_address2")
      val _columnIndexOfLocationLongitude: Int = getColumnIndexOrThrow(_stmt, "location_longitude")
      val _columnIndexOfLocationLatitude: Int = getColumnIndexOrThrow(_stmt, "location_latitude")
      val _columnIndexOfLocationViewport: Int = getColumnIndexOrThrow(_stmt, "location_viewport")
      val _collectionBreaks: LongSparseArray<MutableList<BreakTable>> = LongSparseArray<MutableList<BreakTable>>()
      val _collectionNotifications: LongSparseArray<MutableList<NotificationTable>> = LongSparseArray<MutableList<NotificationTable>>()
      val _collectionCalendars: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
      while (_stmt.step()) {
        val _tmpKey: Long
        _tmpKey = _stmt.getLong(_columnIndexOfId)
        // Breaks and notifications are both keyed by template id, each seeded with an empty list.
        if (!_collectionBreaks.containsKey(_tmpKey)) {
          _collectionBreaks.put(_tmpKey, mutableListOf<BreakTable>())
        }
        val _tmpKey_1: Long
        _tmpKey_1 = _stmt.getLong(_columnIndexOfId)
        if (!_collectionNotifications.containsKey(_tmpKey_1)) {
          _collectionNotifications.put(_tmpKey_1, mutableListOf<NotificationTable>())
        }
        val _tmpKey_2: Long?
        if (_stmt.isNull(_columnIndexOfCalendarId)) {
          _tmpKey_2 = null
        } else {
          _tmpKey_2 = _stmt.getLong(_columnIndexOfCalendarId)
        }
        // A calendar key is added only for templates that reference one; repeated ids collapse
        // into one key.
        if (_tmpKey_2 != null) {
          _collectionCalendars.put(_tmpKey_2, null)
        }
      }
      // Rewinds the template query so pass two can read the rows again after the loaders have run.
      _stmt.reset()
      // The template-keyed loaders are used here; the event-keyed ones would match break.eventId
      // against template ids.
      relationAdapterOfLongAsBreakTable(_connection, _collectionBreaks)
      relationAdapterOfLongAsNotificationTable(_connection, _collectionNotifications)
      relationAdapterOfOptionalCalendarTableAsLong(_connection, _collectionCalendars)
      val _result: MutableList<TemplateWithRelations> = mutableListOf<TemplateWithRelations>()
      while (_stmt.step()) {
        val _item: TemplateWithRelations
        val _tmpTemplate: TemplateTable
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpTemplateUuid: String
        _tmpTemplateUuid = _stmt.getText(_columnIndexOfTemplateUuid)
        val _tmpCloudId: String?
        if (_stmt.isNull(_columnIndexOfCloudId)) {
          _tmpCloudId = null
        } else {
          _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
        }
        val _tmpIsCloudInSync: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfIsCloudInSync).toInt()
        _tmpIsCloudInSync = _tmp != 0
        val _tmpDeleted: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
        _tmpDeleted = _tmp_1 != 0
        val _tmpLocalLastModified: Double
        _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
        val _tmpCloudLastModified: Double
        _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
        val _tmpAbbreviation: String
        _tmpAbbreviation = _stmt.getText(_columnIndexOfAbbreviation)
        val _tmpColor: String
        _tmpColor = _stmt.getText(_columnIndexOfColor)
        val _tmpArchived: Boolean
        val _tmp_2: Int
        _tmp_2 = _stmt.getLong(_columnIndexOfArchived).toInt()
        _tmpArchived = _tmp_2 != 0
        val _tmpTitle: String
        _tmpTitle = _stmt.getText(_columnIndexOfTitle)
        val _tmpStartTime: Double
        _tmpStartTime = _stmt.getDouble(_columnIndexOfStartTime)
        val _tmpEndTime: Double
        _tmpEndTime = _stmt.getDouble(_columnIndexOfEndTime)
        val _tmpSortOrder: Int
        _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
        val _tmpCreated: Date
        val _tmp_3: Long?
        if (_stmt.isNull(_columnIndexOfCreated)) {
          _tmp_3 = null
        } else {
          _tmp_3 = _stmt.getLong(_columnIndexOfCreated)
        }
        // created must convert to a non-null Date. A NULL column, or a converter that returns
        // null, throws IllegalStateException and aborts the whole read.
        val _tmp_4: Date? = DatabaseTypeConverters.timestampToDate(_tmp_3)
        if (_tmp_4 == null) {
          error("Expected NON-NULL 'java.util.Date', but it was NULL.")
        } else {
          _tmpCreated = _tmp_4
        }
        val _tmpAllDay: Boolean
        val _tmp_5: Int
        _tmp_5 = _stmt.getLong(_columnIndexOfAllDay).toInt()
        _tmpAllDay = _tmp_5 != 0
        val _tmpOwnerUserId: OwnerUserId?
        val _tmp_6: String?
        if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
          _tmp_6 = null
        } else {
          _tmp_6 = _stmt.getText(_columnIndexOfOwnerUserId)
        }
        if (_tmp_6 == null) {
          _tmpOwnerUserId = null
        } else {
          _tmpOwnerUserId = OwnerUserId(_tmp_6)
        }
        val _tmpCalendarId: Long?
        if (_stmt.isNull(_columnIndexOfCalendarId)) {
          _tmpCalendarId = null
        } else {
          _tmpCalendarId = _stmt.getLong(_columnIndexOfCalendarId)
        }
        val _tmpLocation: LocationTable?
        if ((_stmt.isNull(_columnIndexOfLocationAddress1)) && (_stmt.isNull(_columnIndexOfLocationAddress2)) && (_stmt.isNull(_columnIndexOfLocationLongitude)) && (_stmt.isNull(_columnIndexOfLocationLatitude)) && (_stmt.isNull(_columnIndexOfLocationViewport))) {
          _tmpLocation = null
        } else {
          val _tmpAddress1: String
          _tmpAddress1 = _stmt.getText(_columnIndexOfLocationAddress1)
          val _tmpAddress2: String?
          if (_stmt.isNull(_columnIndexOfLocationAddress2)) {
            _tmpAddress2 = null
          } else {
            _tmpAddress2 = _stmt.getText(_columnIndexOfLocationAddress2)
          }
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLocationLongitude)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLocationLatitude)
          val _tmpViewport: Double
          _tmpViewport = _stmt.getDouble(_columnIndexOfLocationViewport)
          _tmpLocation =
              LocationTable(_tmpAddress1,_tmpAddress2,_tmpLongitude,_tmpLatitude,_tmpViewport)
        }
        // Location is the eighth constructor argument, after cloudLastModified and before
        // abbreviation.
        _tmpTemplate =
            TemplateTable(_tmpId,_tmpTemplateUuid,_tmpCloudId,_tmpIsCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpLocation,_tmpAbbreviation,_tmpColor,_tmpArchived,_tmpTitle,_tmpStartTime,_tmpEndTime,_tmpSortOrder,_tmpCreated,_tmpAllDay,_tmpOwnerUserId,_tmpCalendarId)
        val _tmpBreakTableCollection: MutableList<BreakTable>
        // Both list lookups rely on pass one having seeded every template id.
        _tmpBreakTableCollection = _collectionBreaks.get(_stmt.getLong(_columnIndexOfId))
            ?: error("Required value was null.")
        val _tmpNotificationTableCollection: MutableList<NotificationTable>
        _tmpNotificationTableCollection = _collectionNotifications.get(_stmt.getLong(_columnIndexOfId))
            ?: error("Required value was null.")
        val _tmpCalendar: CalendarTable?
        val _tmpKey_3: Long?
        if (_stmt.isNull(_columnIndexOfCalendarId)) {
          _tmpKey_3 = null
        } else {
          _tmpKey_3 = _stmt.getLong(_columnIndexOfCalendarId)
        }
        if (_tmpKey_3 != null) {
          // A calendarId with no calendar row gives a null calendar on the template.
          _tmpCalendar = _collectionCalendars.get(_tmpKey_3)
        } else {
          _tmpCalendar = null
        }
        _item =
            TemplateWithRelations(_tmpTemplate,_tmpBreakTableCollection,_tmpNotificationTableCollection,_tmpCalendar)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns localLastModified for the calendar with this calendarId and no owner, or null when no
   * row matches or the column is NULL; the two cases look the same to the caller. If several rows
   * match, only the first one stepped is used.
   */
  public override suspend fun getCalendarLocalLastModified(calendarId: CalendarId): Double? =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT localLastModified FROM calendar WHERE calendarId = ? AND ownerUserId IS NULL"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmpValue: String? = calendarId.value
      // The null branch throws IllegalStateException before the statement runs; calendarId = NULL
      // would never match a row anyway.
      if (_tmpValue == null) {
        error("Cannot bind NULLABLE value 'value' of inline class 'CalendarId' to a NOT NULL column.")
      } else {
        _stmt.bindText(_argIndex, _tmpValue)
      }
      val _result: Double?
      if (_stmt.step()) {
        val _tmp: Double?
        if (_stmt.isNull(0)) {
          _tmp = null
        } else {
          _tmp = _stmt.getDouble(0)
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

  /**
   * Returns every calendar row, whatever its owner or sync state, in the order SQLite returns
   * them.
   */
  public override suspend fun getCalendars(): List<CalendarTable> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM calendar"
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
      val _columnIndexOfIsCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
      val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
      val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
      val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
      val _result: MutableList<CalendarTable> = mutableListOf<CalendarTable>()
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
        val _tmp_2: String?
        if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
          _tmp_2 = null
        } else {
          _tmp_2 = _stmt.getText(_columnIndexOfOwnerUserId)
        }
        if (_tmp_2 == null) {
          _tmpOwnerUserId = null
        } else {
          _tmpOwnerUserId = OwnerUserId(_tmp_2)
        }
        val _tmpSelected: Boolean
        val _tmp_3: Int
        _tmp_3 = _stmt.getLong(_columnIndexOfSelected).toInt()
        _tmpSelected = _tmp_3 != 0
        val _tmpReSyncDate: String?
        if (_stmt.isNull(_columnIndexOfReSyncDate)) {
          _tmpReSyncDate = null
        } else {
          _tmpReSyncDate = _stmt.getText(_columnIndexOfReSyncDate)
        }
        val _tmpLastSyncSchemaVersion: Int
        _tmpLastSyncSchemaVersion = _stmt.getLong(_columnIndexOfLastSyncSchemaVersion).toInt()
        val _tmpCalendarId: CalendarId
        val _tmpValue: String
        _tmpValue = _stmt.getText(_columnIndexOfCalendarId)
        _tmpCalendarId = CalendarId(_tmpValue)
        val _tmpCloudId: String?
        if (_stmt.isNull(_columnIndexOfCloudId)) {
          _tmpCloudId = null
        } else {
          _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
        }
        val _tmpIsCloudInSync: Boolean
        val _tmp_4: Int
        _tmp_4 = _stmt.getLong(_columnIndexOfIsCloudInSync).toInt()
        _tmpIsCloudInSync = _tmp_4 != 0
        val _tmpLocalLastModified: Double
        _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
        val _tmpCloudLastModified: Double
        _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
        val _tmpDeleted: Boolean
        val _tmp_5: Int
        _tmp_5 = _stmt.getLong(_columnIndexOfDeleted).toInt()
        _tmpDeleted = _tmp_5 != 0
        _item =
            CalendarTable(_tmpId,_tmpSyncStatus,_tmpLastSyncDate,_tmpName,_tmpType,_tmpColor,_tmpOwnerUserId,_tmpSelected,_tmpReSyncDate,_tmpLastSyncSchemaVersion,_tmpCalendarId,_tmpCloudId,_tmpIsCloudInSync,_tmpLocalLastModified,_tmpCloudLastModified,_tmpDeleted)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * NULL-aware owner match. AND binds tighter than OR, so the filter is ownerUserId = ? OR
   * (ownerUserId IS NULL AND ? IS NULL). Passing null returns calendars with no owner, because
   * ownerUserId = NULL is never true. Passing an id returns only that owner's calendars, because
   * the second part is then false.
   */
  public override suspend fun getCalendars(ownerUserId: OwnerUserId?): List<CalendarTable> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM calendar WHERE (ownerUserId = ? OR ownerUserId IS NULL AND ? IS NULL)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmpValue: String? = ownerUserId?.value
      if (_tmpValue == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmpValue)
      }
      // The same owner value is bound again for the second placeholder; the filter works only when
      // both slots hold the same value.
      _argIndex = 2
      val _tmpValue_1: String? = ownerUserId?.value
      if (_tmpValue_1 == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmpValue_1)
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
      val _columnIndexOfIsCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
      val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
      val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
      val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
      val _result: MutableList<CalendarTable> = mutableListOf<CalendarTable>()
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
        val _tmp_2: String?
        if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
          _tmp_2 = null
        } else {
          _tmp_2 = _stmt.getText(_columnIndexOfOwnerUserId)
        }
        if (_tmp_2 == null) {
          _tmpOwnerUserId = null
        } else {
          _tmpOwnerUserId = OwnerUserId(_tmp_2)
        }
        val _tmpSelected: Boolean
        val _tmp_3: Int
        _tmp_3 = _stmt.getLong(_columnIndexOfSelected).toInt()
        _tmpSelected = _tmp_3 != 0
        val _tmpReSyncDate: String?
        if (_stmt.isNull(_columnIndexOfReSyncDate)) {
          _tmpReSyncDate = null
        } else {
          _tmpReSyncDate = _stmt.getText(_columnIndexOfReSyncDate)
        }
        val _tmpLastSyncSchemaVersion: Int
        _tmpLastSyncSchemaVersion = _stmt.getLong(_columnIndexOfLastSyncSchemaVersion).toInt()
        val _tmpCalendarId: CalendarId
        val _tmpValue_2: String
        _tmpValue_2 = _stmt.getText(_columnIndexOfCalendarId)
        _tmpCalendarId = CalendarId(_tmpValue_2)
        val _tmpCloudId: String?
        if (_stmt.isNull(_columnIndexOfCloudId)) {
          _tmpCloudId = null
        } else {
          _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
        }
        val _tmpIsCloudInSync: Boolean
        val _tmp_4: Int
        _tmp_4 = _stmt.getLong(_columnIndexOfIsCloudInSync).toInt()
        _tmpIsCloudInSync = _tmp_4 != 0
        val _tmpLocalLastModified: Double
        _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
        val _tmpCloudLastModified: Double
        _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
        val _tmpDeleted: Boolean
        val _tmp_5: Int
        _tmp_5 = _stmt.getLong(_columnIndexOfDeleted).toInt()
        _tmpDeleted = _tmp_5 != 0
        _item =
            CalendarTable(_tmpId,_tmpSyncStatus,_tmpLastSyncDate,_tmpName,_tmpType,_tmpColor,_tmpOwnerUserId,_tmpSelected,_tmpReSyncDate,_tmpLastSyncSchemaVersion,_tmpCalendarId,_tmpCloudId,_tmpIsCloudInSync,_tmpLocalLastModified,_tmpCloudLastModified,_tmpDeleted)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same lookup keyed by eventUuid, with no owner filter; null means either no row or a NULL
   * value.
   */
  public override suspend fun getEventLocalLastModified(uuid: String): Double? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT localLastModified FROM event WHERE eventUuid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, uuid)
      val _result: Double?
      if (_stmt.step()) {
        val _tmp: Double?
        if (_stmt.isNull(0)) {
          _tmp = null
        } else {
          _tmp = _stmt.getDouble(0)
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

  /**
   * Report counterpart keyed by reportUuid; returns the first matching row's localLastModified, or
   * null.
   */
  public override suspend fun getReportLocalLastModified(uuid: String): Double? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT localLastModified FROM report WHERE reportUuid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, uuid)
      val _result: Double?
      if (_stmt.step()) {
        val _tmp: Double?
        if (_stmt.isNull(0)) {
          _tmp = null
        } else {
          _tmp = _stmt.getDouble(0)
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

  /**
   * Rotation counterpart keyed by rotationUuid, with the same null rules.
   */
  public override suspend fun getRotationLocalLastModified(uuid: String): Double? =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT localLastModified FROM rotation WHERE rotationUuid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, uuid)
      val _result: Double?
      if (_stmt.step()) {
        val _tmp: Double?
        if (_stmt.isNull(0)) {
          _tmp = null
        } else {
          _tmp = _stmt.getDouble(0)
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

  /**
   * Returns calendars whose ownerUserId is in ownerIds. The SQL is built before performSuspending
   * because the placeholder count comes from the set size. An empty set gives IN (), which SQLite
   * accepts and which matches no rows.
   */
  public override suspend fun getSharedCalendarsForPull(ownerIds: Set<OwnerUserId>): List<CalendarTable> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM calendar WHERE ownerUserId IN (")
    val _inputSize: Int = ownerIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Owners are bound in the set's iteration order; an owner whose wrapped value is null
        // throws IllegalStateException before the query runs.
        for (_item: OwnerUserId in ownerIds) {
          val _tmpOwnerValue: String? = _item.value
          if (_tmpOwnerValue == null) {
            error("Cannot bind NULLABLE value 'value' of inline class 'OwnerUserId' to a NOT NULL column.")
          } else {
            _stmt.bindText(_argIndex, _tmpOwnerValue)
          }
          _argIndex++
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
        val _columnIndexOfIsCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: MutableList<CalendarTable> = mutableListOf<CalendarTable>()
        // Rows are decoded exactly as in getCalendars; the only difference is the IN filter.
        while (_stmt.step()) {
          val _item_1: CalendarTable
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
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfOwnerUserId)
          }
          if (_tmp_2 == null) {
            _tmpOwnerUserId = null
          } else {
            _tmpOwnerUserId = OwnerUserId(_tmp_2)
          }
          val _tmpSelected: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfSelected).toInt()
          _tmpSelected = _tmp_3 != 0
          val _tmpReSyncDate: String?
          if (_stmt.isNull(_columnIndexOfReSyncDate)) {
            _tmpReSyncDate = null
          } else {
            _tmpReSyncDate = _stmt.getText(_columnIndexOfReSyncDate)
          }
          val _tmpLastSyncSchemaVersion: Int
          _tmpLastSyncSchemaVersion = _stmt.getLong(_columnIndexOfLastSyncSchemaVersion).toInt()
          val _tmpCalendarId: CalendarId
          val _tmpValue: String
          _tmpValue = _stmt.getText(_columnIndexOfCalendarId)
          _tmpCalendarId = CalendarId(_tmpValue)
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpIsCloudInSync: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsCloudInSync).toInt()
          _tmpIsCloudInSync = _tmp_4 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpDeleted: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_5 != 0
          _item_1 =
              CalendarTable(_tmpId,_tmpSyncStatus,_tmpLastSyncDate,_tmpName,_tmpType,_tmpColor,_tmpOwnerUserId,_tmpSelected,_tmpReSyncDate,_tmpLastSyncSchemaVersion,_tmpCalendarId,_tmpCloudId,_tmpIsCloudInSync,_tmpLocalLastModified,_tmpCloudLastModified,_tmpDeleted)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every calendar that has a non-null owner, the same rows the overload returns when
   * given every owner id present in the table.
   */
  public override suspend fun getSharedCalendarsForPull(): List<CalendarTable> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM calendar WHERE ownerUserId IS NOT NULL"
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
      val _columnIndexOfIsCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
      val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
      val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
      val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
      val _result: MutableList<CalendarTable> = mutableListOf<CalendarTable>()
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
        val _tmp_2: String?
        if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
          _tmp_2 = null
        } else {
          _tmp_2 = _stmt.getText(_columnIndexOfOwnerUserId)
        }
        if (_tmp_2 == null) {
          _tmpOwnerUserId = null
        } else {
          _tmpOwnerUserId = OwnerUserId(_tmp_2)
        }
        val _tmpSelected: Boolean
        val _tmp_3: Int
        _tmp_3 = _stmt.getLong(_columnIndexOfSelected).toInt()
        _tmpSelected = _tmp_3 != 0
        val _tmpReSyncDate: String?
        if (_stmt.isNull(_columnIndexOfReSyncDate)) {
          _tmpReSyncDate = null
        } else {
          _tmpReSyncDate = _stmt.getText(_columnIndexOfReSyncDate)
        }
        val _tmpLastSyncSchemaVersion: Int
        _tmpLastSyncSchemaVersion = _stmt.getLong(_columnIndexOfLastSyncSchemaVersion).toInt()
        val _tmpCalendarId: CalendarId
        val _tmpValue: String
        _tmpValue = _stmt.getText(_columnIndexOfCalendarId)
        _tmpCalendarId = CalendarId(_tmpValue)
        val _tmpCloudId: String?
        if (_stmt.isNull(_columnIndexOfCloudId)) {
          _tmpCloudId = null
        } else {
          _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
        }
        val _tmpIsCloudInSync: Boolean
        val _tmp_4: Int
        _tmp_4 = _stmt.getLong(_columnIndexOfIsCloudInSync).toInt()
        _tmpIsCloudInSync = _tmp_4 != 0
        val _tmpLocalLastModified: Double
        _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
        val _tmpCloudLastModified: Double
        _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
        val _tmpDeleted: Boolean
        val _tmp_5: Int
        _tmp_5 = _stmt.getLong(_columnIndexOfDeleted).toInt()
        _tmpDeleted = _tmp_5 != 0
        _item =
            CalendarTable(_tmpId,_tmpSyncStatus,_tmpLastSyncDate,_tmpName,_tmpType,_tmpColor,_tmpOwnerUserId,_tmpSelected,_tmpReSyncDate,_tmpLastSyncSchemaVersion,_tmpCalendarId,_tmpCloudId,_tmpIsCloudInSync,_tmpLocalLastModified,_tmpCloudLastModified,_tmpDeleted)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Template counterpart keyed by templateUuid; returns null for a missing row or a NULL value.
   */
  public override suspend fun getTemplateLocalLastModified(uuid: String): Double? =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT localLastModified FROM template WHERE templateUuid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, uuid)
      val _result: Double?
      if (_stmt.step()) {
        val _tmp: Double?
        if (_stmt.isNull(0)) {
          _tmp = null
        } else {
          _tmp = _stmt.getDouble(0)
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

  /**
   * Inserts through the shared insert adapter inside a write transaction and returns the new row
   * id. With calendar.id 0, SQLite chooses the id; otherwise it is the given id. A conflicting id
   * aborts the insert and throws.
   */
  public override suspend fun insertCalendar(calendar: CalendarTable): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCalendarTable.insertAndReturnId(_connection, calendar)
  }

  /**
   * Runs a caller-supplied query and returns the first column of its first row as a Double, or
   * null for no row or a NULL value. Unlike the fixed get*LocalLastModified queries, the table and
   * key are chosen by whoever builds the query.
   */
  protected override suspend fun internalGetLocalLastModified(query: SupportSQLiteQuery): Double? {
    val _rawQuery: RoomRawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery()
    val _sql: String = _rawQuery.sql
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The caller's arguments are re-applied to the prepared statement before the single step.
        _rawQuery.getBindingFunction().invoke(_stmt)
        val _result: Double?
        if (_stmt.step()) {
          val _tmp: Double?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getDouble(0)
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
   * Sets the given cloudId and cloudInSync flag, and zeroes cloudLastModified, on calendars whose
   * calendarId is '0' or '1', whatever their owner. markNonDefaultCalendarsBeforeLogin covers the
   * other calendarId values, so calling both reaches every row with a non-null calendarId once.
   */
  public override suspend fun markDefaultCalendarsBeforeLogin(
    cloudId: String,
    cloudInSync: Boolean,
  ) {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "\n        UPDATE calendar\n        SET cloudId = ?, cloudInSync = ?, cloudLastModified = 0\n        WHERE calendarId IN ('0', '1')\n        "
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          _stmt.bindText(_argIndex, cloudId)
          _argIndex = 2
          val _tmp: Int = if (cloudInSync) 1 else 0
          _stmt.bindLong(_argIndex, _tmp.toLong())
          // A single step runs the UPDATE; the number of changed rows is not read.
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Sets cloudId to a marker, clears cloudInSync and zeroes cloudLastModified for every event
   * without an owner. The double-quoted ? is part of the SQL text, not a bind placeholder, so
   * nothing is bound; with no column of that name, SQLite reads it as the string ?. cloudinSync
   * matches cloudInSync because SQLite identifiers are case-insensitive.
   */
  public override suspend fun markEventsAsPotentiallyOnServer() {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "\n        UPDATE event\n        SET cloudId = \"?\", cloudinSync = 0, cloudLastModified = 0\n        WHERE ownerUserId IS NULL\n        "
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Same update as the default variant, applied to calendarId values outside '0' and '1'. Rows
   * whose calendarId is NULL match neither NOT IN nor IN.
   */
  public override suspend fun markNonDefaultCalendarsBeforeLogin(
    cloudId: String,
    cloudInSync: Boolean,
  ) {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "\n        UPDATE calendar\n        SET cloudId = ?, cloudInSync = ?, cloudLastModified = 0\n        WHERE calendarId NOT IN ('0', '1')\n        "
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          _stmt.bindText(_argIndex, cloudId)
          _argIndex = 2
          val _tmp: Int = if (cloudInSync) 1 else 0
          _stmt.bindLong(_argIndex, _tmp.toLong())
          // One step applies the update to every matching row at once.
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Marks every report with the quoted ? marker, cloudInSync 0 and cloudLastModified 0; the report
   * update has no owner filter.
   */
  public override suspend fun markReportsAsPotentiallyOnServer() {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "\n        UPDATE report\n        SET cloudId = \"?\", cloudInSync = 0, cloudLastModified = 0\n        "
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Same marker update for every rotation row, with no owner filter.
   */
  public override suspend fun markRotationsAsPotentiallyOnServer() {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "\n        UPDATE rotation\n        SET cloudId = \"?\", cloudInSync = 0, cloudLastModified = 0\n        "
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Marker update for templates, limited to those with no owner, as with events.
   */
  public override suspend fun markTemplatesAsPotentiallyOnServer() {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "\n        UPDATE template\n        SET cloudId = \"?\", cloudInSync = 0, cloudLastModified = 0\n        WHERE ownerUserId IS NULL\n        "
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Detaches every calendar from the cloud: cloudId becomes NULL and cloudInSync and
   * cloudLastModified become 0. There is no WHERE clause, so rows with and without an owner alike
   * are reset.
   */
  public override suspend fun removeCloudSyncFromCalendars() {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE calendar SET cloudId = NULL , cloudInSync = 0 , cloudLastModified = 0"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Same reset for every event row.
   */
  public override suspend fun removeCloudSyncFromEvents() {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE event SET cloudId = NULL, cloudInSync = 0, cloudLastModified = 0"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Same reset for every report row.
   */
  public override suspend fun removeCloudSyncFromReports() {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE report SET cloudId = NULL , cloudInSync = 0 , cloudLastModified = 0"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Same reset for every rotation row.
   */
  public override suspend fun removeCloudSyncFromRotations() {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE rotation SET cloudId = NULL , cloudInSync = 0 , cloudLastModified = 0"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Same reset for every template row.
   */
  public override suspend fun removeCloudSyncFromTemplates() {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE template SET cloudId = NULL , cloudInSync = 0 , cloudLastModified = 0"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Clears lastSyncDate and sets syncStatus to the given value on every calendar in one statement
   * inside a write transaction.
   */
  public override suspend fun resetSyncStatusAndLastSyncDate(notActive: SyncStatus) {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE calendar SET lastSyncDate = NULL, syncStatus = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          // The status is bound as the same text form the adapters write.
          val _tmp: String = DatabaseTypeConverters.fromSyncStatus(notActive)
          _stmt.bindText(_argIndex, _tmp)
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Writes all columns of the given calendar to the row with the same id through the update
   * adapter, in a write transaction. The row count returned by handle is discarded, so an id with
   * no row leaves the table unchanged without reporting it.
   */
  public override suspend fun updateCalendar(calendar: CalendarTable) {
    performSuspending(__db, false, true) { _connection ->
        __updateAdapterOfCalendarTable.handle(_connection, calendar)
      }
  }

  /**
   * Records a sync outcome on the calendar that matches calendarId and owner, setting status,
   * last-sync text and schema version. Owner matching uses the same NULL-aware pattern as
   * getCalendars(ownerUserId), so placeholders 5 and 6 both receive the owner value.
   */
  public override suspend fun updateCalendarAfterSync(
    ownerUserId: OwnerUserId?,
    calendarId: CalendarId,
    syncStatus: SyncStatus,
    lastSync: String?,
    currentSyncSchemaVersion: Int,
  ) {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "\n        UPDATE calendar SET\n        syncStatus = ?,\n        lastSyncDate = ?,\n        lastSyncSchemaVersion = ?\n        WHERE calendarId = ?\n        AND (ownerUserId = ? OR ownerUserId IS NULL AND ? IS NULL)\n        "
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          val _tmp: String = DatabaseTypeConverters.fromSyncStatus(syncStatus)
          _stmt.bindText(_argIndex, _tmp)
          _argIndex = 2
          // A null lastSync writes NULL, clearing any earlier date.
          if (lastSync == null) {
            _stmt.bindNull(_argIndex)
          } else {
            _stmt.bindText(_argIndex, lastSync)
          }
          _argIndex = 3
          _stmt.bindLong(_argIndex, currentSyncSchemaVersion.toLong())
          _argIndex = 4
          // The null branch throws IllegalStateException before the update runs, so no row is
          // changed.
          val _tmpCalendarIdValue: String? = calendarId.value
          if (_tmpCalendarIdValue == null) {
            error("Cannot bind NULLABLE value 'value' of inline class 'CalendarId' to a NOT NULL column.")
          } else {
            _stmt.bindText(_argIndex, _tmpCalendarIdValue)
          }
          _argIndex = 5
          val _tmpValue: String? = ownerUserId?.value
          if (_tmpValue == null) {
            _stmt.bindNull(_argIndex)
          } else {
            _stmt.bindText(_argIndex, _tmpValue)
          }
          _argIndex = 6
          val _tmpValue_1: String? = ownerUserId?.value
          if (_tmpValue_1 == null) {
            _stmt.bindNull(_argIndex)
          } else {
            _stmt.bindText(_argIndex, _tmpValue_1)
          }
          // Nothing is stepped until all six slots are bound; with owner null, only rows whose
          // ownerUserId is NULL match.
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Sets, or with null clears, cloudId on the calendar with this calendarId and no owner.
   */
  public override suspend fun updateCalendarSetCloudId(calendarId: CalendarId, cloudId: String?) {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE calendar SET cloudId = ? WHERE calendarId = ? AND ownerUserId IS NULL"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          if (cloudId == null) {
            _stmt.bindNull(_argIndex)
          } else {
            _stmt.bindText(_argIndex, cloudId)
          }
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
   * Sets cloudInSync, as 1 or 0, on the calendar with this calendarId and no owner.
   */
  public override suspend fun updateCalendarSetCloudInSync(calendarId: CalendarId,
      isCloudInSync: Boolean) {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE calendar SET cloudInSync = ? WHERE calendarId = ? AND ownerUserId IS NULL"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          val _tmp: Int = if (isCloudInSync) 1 else 0
          _stmt.bindLong(_argIndex, _tmp.toLong())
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
   * Writes the quoted ? marker into cloudId for listed calendars that have no owner and are still
   * out of sync. Only the IN list has bind placeholders; the quoted ? is literal text, so binding
   * starts at slot 1 with the first id. Example: two ids build IN (?,?) and bind slots 1 and 2.
   */
  public override suspend fun updateCalendarsAsPotentiallyOnServer(calendarIds: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n        UPDATE calendar SET cloudId = \"?\"\n        WHERE cloudInSync = 0\n        AND calendarId in (")
    val _inputSize: Int = calendarIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n        AND ownerUserId IS NULL")
    _stringBuilder.append("\n        ")
    val _sql: String = _stringBuilder.toString()
    // The SQL is built outside the transaction block because it depends only on the list size.
    performSuspending(__db, false, true) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          for (_item: String in calendarIds) {
            _stmt.bindText(_argIndex, _item)
            _argIndex++
          }
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Sets, or with null clears, cloudId on the event with this uuid, whatever its owner.
   */
  public override suspend fun updateEventSetCloudId(uuid: String, cloudId: String?) {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE event SET cloudId = ? WHERE eventUuid = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          if (cloudId == null) {
            _stmt.bindNull(_argIndex)
          } else {
            _stmt.bindText(_argIndex, cloudId)
          }
          _argIndex = 2
          _stmt.bindText(_argIndex, uuid)
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Sets cloudInSync, as 1 or 0, on the event with this uuid.
   */
  public override suspend fun updateEventSetCloudInSync(uuid: String, isCloudInSync: Boolean) {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE event SET cloudInSync = ? WHERE eventUuid = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          val _tmp: Int = if (isCloudInSync) 1 else 0
          _stmt.bindLong(_argIndex, _tmp.toLong())
          _argIndex = 2
          _stmt.bindText(_argIndex, uuid)
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Event variant of the marker update, restricted to listed uuids that are still out of sync and
   * have no owner. An empty list gives IN (), which matches nothing.
   */
  public override suspend fun updateEventsAsPotentiallyOnServer(uuids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n       UPDATE event SET cloudId = \"?\"\n       WHERE cloudInSync = 0\n       AND eventUuid in (")
    val _inputSize: Int = uuids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n       AND ownerUserId IS NULL")
    _stringBuilder.append("\n    ")
    val _sql: String = _stringBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          for (_item: String in uuids) {
            _stmt.bindText(_argIndex, _item)
            _argIndex++
          }
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Sets, or with null clears, cloudId on the report with this uuid.
   */
  public override suspend fun updateReportSetCloudId(uuid: String, cloudId: String?) {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE report SET cloudId = ? WHERE reportUuid = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          if (cloudId == null) {
            _stmt.bindNull(_argIndex)
          } else {
            _stmt.bindText(_argIndex, cloudId)
          }
          _argIndex = 2
          _stmt.bindText(_argIndex, uuid)
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Sets cloudInSync, as 1 or 0, on the report with this uuid.
   */
  public override suspend fun updateReportSetCloudInSync(uuid: String, isCloudInSync: Boolean) {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE report SET cloudInSync = ? WHERE reportUuid = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          val _tmp: Int = if (isCloudInSync) 1 else 0
          _stmt.bindLong(_argIndex, _tmp.toLong())
          _argIndex = 2
          _stmt.bindText(_argIndex, uuid)
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Report variant of the marker update for listed uuids still out of sync. Unlike the event,
   * template and calendar versions, it adds no ownerUserId condition.
   */
  public override suspend fun updateReportsAsPotentiallyOnServer(uuids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n       UPDATE report SET cloudId = \"?\"\n       WHERE cloudInSync = 0\n       AND reportUuid in (")
    val _inputSize: Int = uuids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n    ")
    val _sql: String = _stringBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          for (_item: String in uuids) {
            _stmt.bindText(_argIndex, _item)
            _argIndex++
          }
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Sets, or with null clears, cloudId on the rotation with this uuid.
   */
  public override suspend fun updateRotationSetCloudId(uuid: String, cloudId: String?) {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE rotation SET cloudId = ? WHERE rotationUuid = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          if (cloudId == null) {
            _stmt.bindNull(_argIndex)
          } else {
            _stmt.bindText(_argIndex, cloudId)
          }
          _argIndex = 2
          _stmt.bindText(_argIndex, uuid)
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Sets cloudInSync, as 1 or 0, on the rotation with this uuid.
   */
  public override suspend fun updateRotationSetCloudInSync(uuid: String, isCloudInSync: Boolean) {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE rotation SET cloudInSync = ? WHERE rotationUuid = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          val _tmp: Int = if (isCloudInSync) 1 else 0
          _stmt.bindLong(_argIndex, _tmp.toLong())
          _argIndex = 2
          _stmt.bindText(_argIndex, uuid)
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Rotation variant of the marker update, limited to listed uuids still out of sync; like
   * reports, it has no owner condition.
   */
  public override suspend fun updateRotationsAsPotentiallyOnServer(uuids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n       UPDATE rotation SET cloudId = \"?\"\n       WHERE cloudInSync = 0\n       AND rotationUuid in (")
    val _inputSize: Int = uuids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n    ")
    val _sql: String = _stringBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          for (_item: String in uuids) {
            _stmt.bindText(_argIndex, _item)
            _argIndex++
          }
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Sets syncStatus on every calendar and leaves lastSyncDate untouched, unlike
   * resetSyncStatusAndLastSyncDate.
   */
  public override suspend fun updateSyncStatusForAllCalendars(syncStatus: SyncStatus) {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE calendar SET syncStatus = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          val _tmp: String = DatabaseTypeConverters.fromSyncStatus(syncStatus)
          _stmt.bindText(_argIndex, _tmp)
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Sets, or with null clears, cloudId on the template with this uuid.
   */
  public override suspend fun updateTemplateSetCloudId(uuid: String, cloudId: String?) {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE template SET cloudId = ? WHERE templateUuid = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          if (cloudId == null) {
            _stmt.bindNull(_argIndex)
          } else {
            _stmt.bindText(_argIndex, cloudId)
          }
          _argIndex = 2
          _stmt.bindText(_argIndex, uuid)
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Sets cloudInSync, as 1 or 0, on the template with this uuid.
   */
  public override suspend fun updateTemplateSetCloudInSync(uuid: String, isCloudInSync: Boolean) {
    performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE template SET cloudInSync = ? WHERE templateUuid = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          val _tmp: Int = if (isCloudInSync) 1 else 0
          _stmt.bindLong(_argIndex, _tmp.toLong())
          _argIndex = 2
          _stmt.bindText(_argIndex, uuid)
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Template variant of the marker update, limited to listed uuids still out of sync and with no
   * owner.
   */
  public override suspend fun updateTemplatesAsPotentiallyOnServer(uuids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n       UPDATE template SET cloudId = \"?\"\n       WHERE cloudInSync = 0\n       AND templateUuid in (")
    val _inputSize: Int = uuids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n       AND ownerUserId IS NULL")
    _stringBuilder.append("\n    ")
    val _sql: String = _stringBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          for (_item: String in uuids) {
            _stmt.bindText(_argIndex, _item)
            _argIndex++
          }
          _stmt.step()
        } finally {
          _stmt.close()
        }
      }
  }

  /**
   * Emits true while any of the five synced tables has a row with cloudInSync 0, whatever its
   * owner or deleted flag. createFlow runs the query on collection and again whenever one of the
   * named tables is invalidated, so the table array must list every table the SQL reads. Example:
   * one event with cloudInSync 0 makes the OR evaluate to 1, which is read as true.
   */
  public override fun observeHasPendingCloudSyncChanges(): Flow<Boolean> {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM template WHERE cloudInSync = 0) OR EXISTS(SELECT 1 FROM event WHERE cloudInSync = 0) OR EXISTS(SELECT 1 FROM rotation WHERE cloudInSync = 0) OR EXISTS(SELECT 1 FROM report WHERE cloudInSync = 0) OR EXISTS(SELECT 1 FROM calendar WHERE cloudInSync = 0)"
    // The false argument means each re-run happens outside a transaction; one scalar statement
    // needs none.
    return createFlow(__db, false, arrayOf("template", "event", "rotation", "report", "calendar")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Boolean
        // The scalar SELECT returns one row; the else branch only covers a step that yields
        // nothing.
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt() != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * No converter instances are requested from Room, because DatabaseTypeConverters is called
   * directly wherever a conversion is needed.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
