/*
 * Reads and writes calendar events in a RoomDatabase as the concrete EventDao, turning rows of the
 * event table into EventTable objects and back. The init block builds the two insert adapters and
 * the shared update and delete statements once, and each of them keeps __db. The query methods
 * take SQL from the caller, bind arguments by position, step through the rows and map named
 * columns into EventTable, with its embedded LocationTable. queryEventsWithNotifications makes two
 * passes over one statement: the first collects calendar ids and event ids, the reset rewinds it,
 * and the two private fetchers fill LongSparseArray maps that the second pass joins onto each
 * event. Every prepared statement is closed in a finally block.
 */
package app.zentalin.event.data.db

import androidx.collection.LongSparseArray
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchLongSparseArray
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.common.data.room.DatabaseTypeConverters
import app.zentalin.event.domain.models.EventType
import app.zentalin.shared.data.db.LocationTable
import app.zentalin.shared.data.db.NotificationTable
import kotlin.reflect.KClass

/**
 * Apart from the four query methods and executeStatement, every SQL string here is fixed; those
 * five run whatever SQL the caller passes, so that SQL must match the placeholder positions and
 * column names these methods rely on.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "LocalVariableName")
public class EventDao_Impl(
  __db: RoomDatabase,
) : EventDao() {
  /**
   * The database that performSuspending opens connections on; each SharedSQLiteStatement below is
   * also built on it.
   */
  private val __db: RoomDatabase

  /**
   * Binds one EventTable into an INSERT OR ABORT, so a constraint conflict aborts the statement
   * instead of replacing or skipping the row.
   */
  private val __insertAdapterOfEventTable: EntityInsertAdapter<EventTable>

  /**
   * Binds one EventNotificationTable into an INSERT OR IGNORE, so a row that breaks a constraint
   * is skipped without an error.
   */
  private val __insertEventNotificationAdapter: EntityInsertAdapter<EventNotificationTable>

  /**
   * Holds the statement that writes cloudId and cloudInSync for one eventUuid; its arguments go in
   * that order: cloudId, cloudInSync, then eventUuid.
   */
  private val __preparedStmtOfUpdateCloudDataByUUID: SharedSQLiteStatement

  /**
   * Holds a hard delete of the event row with the given eventUuid; its statement does not touch
   * event_notifications.
   */
  private val __preparedStmtOfDeleteByEventUUID: SharedSQLiteStatement

  /**
   * Holds the statement that clears the deleted flag for one eventUuid and also sets cloudInSync
   * and cloudLastModified to 0, so the row reads as out of sync with the cloud.
   */
  private val __preparedStmtOfRemoveDeleteFlag: SharedSQLiteStatement

  /**
   * Holds the statement that soft-deletes events by cloudId; the one text argument is expanded by
   * string_split into the set of values matched with IN.
   */
  private val __preparedStmtOfFlagEventsAsDeleted: SharedSQLiteStatement

  /**
   * Holds the statement that soft-deletes every notification whose eventId belongs to the event
   * with the given eventUuid, found through a subquery on event.
   */
  private val __preparedStmtOfFlagEventNotificationsAsDeleted: SharedSQLiteStatement

  /**
   * Holds the hard delete of every event row whose deleted flag is 1, with no argument.
   */
  private val __preparedStmtOfDeleteEventsMarkedAsDeleted: SharedSQLiteStatement

  /**
   * Holds the hard delete of every notification row whose deleted flag is 1, with no argument.
   */
  private val __preparedStmtOfDeleteEventNotificationsMarkedAsDeleted: SharedSQLiteStatement

  /**
   * Holds the reverse of the notification soft delete: deleted and cloudInSync go back to 0 for
   * the notifications of one eventUuid.
   */
  private val __preparedStmtOfRemoveDeleteFlagNotifications: SharedSQLiteStatement

  /**
   * Holds the statement that writes localLastModified and cloudInSync for one eventUuid, with
   * arguments in that order.
   */
  private val __preparedStmtOfUpdateLocalLastModified: SharedSQLiteStatement

  /**
   * Everything is assigned here once, so every field is set before any method can run; the
   * statements are built on the constructor's __db argument.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfEventTable = object : EntityInsertAdapter<EventTable>() {
      // nullif(?, 0) turns an id of 0 into NULL and passes any other id through; for example id 0
      // goes in as NULL while id 42 is stored as 42.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `event` (`id`,`eventUuid`,`date`,`cloudId`,`cloudInSync`,`deleted`,`localLastModified`,`cloudLastModified`,`note`,`startTime`,`endTime`,`endDate`,`allDay`,`type`,`title`,`recurrenceRule`,`templateId`,`calendarId`,`ownerUserId`,`location_address1`,`location_address2`,`location_longitude`,`location_latitude`,`location_viewport`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Positions 1 to 24 follow the column list in createQuery, so adding or moving a column
      // means changing both lists together.
      protected override fun bind(statement: SQLiteStatement, entity: EventTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.eventUuid)
        // date is stored as an integer; the readers below read it back with getLong(...).toInt().
        statement.bindLong(3, entity.date.toLong())
        val _tmpCloudId: String? = entity.cloudId
        if (_tmpCloudId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpCloudId)
        }
        // Booleans are stored as 1 or 0, and readers treat any nonzero value as true.
        val _tmp: Int = if (entity.cloudInSync) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        // The two modification timestamps are stored as doubles, and so are startTime and endTime
        // below.
        statement.bindDouble(7, entity.localLastModified)
        statement.bindDouble(8, entity.cloudLastModified)
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpNote)
        }
        statement.bindDouble(10, entity.startTime)
        statement.bindDouble(11, entity.endTime)
        statement.bindLong(12, entity.endDate.toLong())
        val _tmp_2: Int = if (entity.allDay) 1 else 0
        statement.bindLong(13, _tmp_2.toLong())
        // type is written as an integer; the readers turn it back into EventType through
        // DatabaseTypeConverters.toEventType.
        statement.bindLong(14, entity.type.toLong())
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpTitle)
        }
        val _tmpRecurrenceRule: String? = entity.recurrenceRule
        if (_tmpRecurrenceRule == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpRecurrenceRule)
        }
        val _tmpTemplateId: Long? = entity.templateId
        if (_tmpTemplateId == null) {
          statement.bindNull(17)
        } else {
          statement.bindLong(17, _tmpTemplateId)
        }
        val _tmpCalendarId: Long? = entity.calendarId
        if (_tmpCalendarId == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, _tmpCalendarId)
        }
        // The OwnerUserId wrapper is unwrapped to its value, and a null wrapper becomes NULL.
        val _tmpOwnerUserId: String? = entity.ownerUserId?.value
        if (_tmpOwnerUserId == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpOwnerUserId)
        }
        // The embedded location is spread over the five location_ columns; a null location writes
        // NULL into all five, which the readers take to mean that no location is present.
        val _tmpLocation: LocationTable? = entity.location
        if (_tmpLocation != null) {
          // With a location present, address1 is bound as text without a null check, while
          // address2 may still be NULL.
          statement.bindText(20, _tmpLocation.address1)
          val _tmpAddress2: String? = _tmpLocation.address2
          if (_tmpAddress2 == null) {
            statement.bindNull(21)
          } else {
            statement.bindText(21, _tmpAddress2)
          }
          statement.bindDouble(22, _tmpLocation.longitude)
          statement.bindDouble(23, _tmpLocation.latitude)
          statement.bindDouble(24, _tmpLocation.viewport)
        } else {
          statement.bindNull(20)
          statement.bindNull(21)
          statement.bindNull(22)
          statement.bindNull(23)
          statement.bindNull(24)
        }
      }
    }
    // Notification rows are written with eight positional arguments that follow the column list of
    // its query.
    this.__insertEventNotificationAdapter = object : EntityInsertAdapter<EventNotificationTable>()
        {
      // The same nullif(?, 0) rule applies to the notification id; with OR IGNORE a conflicting
      // row is skipped rather than aborting.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `event_notifications` (`id`,`eventId`,`time`,`createdTimestamp`,`modifiedTimestamp`,`deleted`,`cloudId`,`cloudInSync`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      // eventId is the event row id, not its eventUuid, and the three timestamps are bound as
      // doubles.
      protected override fun bind(statement: SQLiteStatement, entity: EventNotificationTable) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.eventId)
        statement.bindDouble(3, entity.time)
        statement.bindDouble(4, entity.createdTimestamp)
        statement.bindDouble(5, entity.modifiedTimestamp)
        // deleted and cloudInSync are stored as 1 or 0.
        val _tmp: Int = if (entity.deleted) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        val _tmpCloudId: String? = entity.cloudId
        if (_tmpCloudId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpCloudId)
        }
        val _tmp_1: Int = if (entity.cloudInSync) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
      }
    }
    this.__preparedStmtOfUpdateCloudDataByUUID = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "UPDATE event SET cloudId = ?, cloudInSync = ? WHERE eventUuid = ?"
        return _query
      }
    }
    this.__preparedStmtOfDeleteByEventUUID = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM event WHERE eventUuid = ?"
        return _query
      }
    }
    this.__preparedStmtOfRemoveDeleteFlag = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String =
            "UPDATE event SET deleted = 0, cloudInSync = 0, cloudLastModified = 0 WHERE eventUuid = ?"
        return _query
      }
    }
    this.__preparedStmtOfFlagEventsAsDeleted = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String =
            "UPDATE event SET deleted = 1, cloudInSync = 0, cloudLastModified = 0 WHERE cloudId in (SELECT value from string_split(?))"
        return _query
      }
    }
    this.__preparedStmtOfFlagEventNotificationsAsDeleted = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String =
            "UPDATE event_notifications SET deleted = 1, cloudInSync = 0 WHERE eventId in (SELECT id from event WHERE eventUuid = ?)"
        return _query
      }
    }
    this.__preparedStmtOfDeleteEventsMarkedAsDeleted = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM event WHERE deleted = 1"
        return _query
      }
    }
    this.__preparedStmtOfDeleteEventNotificationsMarkedAsDeleted = object : SharedSQLiteStatement(__db)
        {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM event_notifications WHERE deleted = 1"
        return _query
      }
    }
    this.__preparedStmtOfRemoveDeleteFlagNotifications = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String =
            "UPDATE event_notifications SET deleted = 0, cloudInSync = 0 WHERE eventId in (SELECT id from event WHERE eventUuid = ?)"
        return _query
      }
    }
    this.__preparedStmtOfUpdateLocalLastModified = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String =
            "UPDATE event SET localLastModified = ?, cloudInSync = ? WHERE eventUuid = ?"
        return _query
      }
    }
  }

  /**
   * Fills _map in place: every key is a calendar id that the caller put in with a null value, and
   * every key that matches a calendar row gets that row as its value; keys with no match stay
   * null.
   */
  private fun __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection:
      SQLiteConnection, _map: LongSparseArray<CalendarTable?>): Unit {
    // With no keys there is nothing to look up, and returning early also avoids building an empty
    // IN () list.
    if (_map.isEmpty()) {
      return
    }
    // Split oversized key sets into chunks that fit the bind parameter limit
    if (_map.size() > 999) {
      // false marks the values as single objects rather than lists; for example 2500 keys lead to
      // at least three recursive calls, each with at most 999 keys.
      recursiveFetchLongSparseArray(_map, false) { _tmpMap ->
        __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // The columns selected here must stay in the order of the fixed indices 0 to 7 below.
    _stringBuilder.append("SELECT `id`,`uuid`,`cloudId`,`cloudInSync`,`title`,`localLastModified`,`cloudLastModified`,`deleted` FROM `calendar` WHERE `id` IN (")
    val _inputSize: Int = _map.size()
    // appendPlaceholders writes one "?" per key, separated by commas; three keys give "IN
    // (?,?,?)".
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Keys are bound in the map's index order, starting at position 1, one per placeholder.
      for (i in 0 until _map.size()) {
        val _item: Long = _map.keyAt(i)
        _stmt.bindLong(_argIndex, _item)
        _argIndex++
      }
      // The id column is looked up by name to read each row's key; if it is missing, the method
      // returns and every value stays null.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "id")
      if (_itemKeyIndex == -1) {
        return
      }
      // Positions are fixed rather than looked up because the SELECT above names its columns in
      // this exact order.
      val _cursorIndexOfId: Int = 0
      val _cursorIndexOfUuid: Int = 1
      val _cursorIndexOfCloudId: Int = 2
      val _cursorIndexOfCloudInSync: Int = 3
      val _cursorIndexOfTitle: Int = 4
      val _cursorIndexOfLocalLastModified: Int = 5
      val _cursorIndexOfCloudLastModified: Int = 6
      val _cursorIndexOfDeleted: Int = 7
      while (_stmt.step()) {
        // A NULL key cannot be matched to any entry in the map, so such rows are skipped.
        val _tmpKey: Long? = if (_stmt.isNull(_itemKeyIndex)) {
          null
        } else {
          _stmt.getLong(_itemKeyIndex)
        }
        if (_tmpKey != null) {
          // A row whose eight columns are all NULL maps to no calendar; otherwise uuid and title
          // are read with getText without a null check, and cloudId is the only nullable text
          // column.
          val _tmpRelation: CalendarTable?
          if (_stmt.isNull(_cursorIndexOfId) && _stmt.isNull(_cursorIndexOfUuid) &&
              _stmt.isNull(_cursorIndexOfCloudId) && _stmt.isNull(_cursorIndexOfCloudInSync) &&
              _stmt.isNull(_cursorIndexOfTitle) && _stmt.isNull(_cursorIndexOfLocalLastModified) &&
              _stmt.isNull(_cursorIndexOfCloudLastModified) && _stmt.isNull(_cursorIndexOfDeleted)) {
            _tmpRelation = null
          } else {
            val _tmpId: Long
            _tmpId = _stmt.getLong(_cursorIndexOfId)
            val _tmpUuid: String
            _tmpUuid = _stmt.getText(_cursorIndexOfUuid)
            val _tmpCloudId: String?
            if (_stmt.isNull(_cursorIndexOfCloudId)) {
              _tmpCloudId = null
            } else {
              _tmpCloudId = _stmt.getText(_cursorIndexOfCloudId)
            }
            val _tmpCloudInSync: Boolean
            // Booleans come back as nonzero-is-true from the integer column.
            _tmpCloudInSync = _stmt.getLong(_cursorIndexOfCloudInSync).toInt() != 0
            val _tmpTitle: String
            _tmpTitle = _stmt.getText(_cursorIndexOfTitle)
            val _tmpLocalLastModified: Double
            _tmpLocalLastModified = _stmt.getDouble(_cursorIndexOfLocalLastModified)
            val _tmpCloudLastModified: Double
            _tmpCloudLastModified = _stmt.getDouble(_cursorIndexOfCloudLastModified)
            val _tmpDeleted: Boolean
            _tmpDeleted = _stmt.getLong(_cursorIndexOfDeleted).toInt() != 0
            _tmpRelation =
                CalendarTable(_tmpId,_tmpUuid,_tmpCloudId,_tmpCloudInSync,_tmpTitle,_tmpLocalLastModified,_tmpCloudLastModified,_tmpDeleted)
          }
          // Only a matched row replaces the null placeholder, so a missing calendar leaves its key
          // mapped to null.
          if (_tmpRelation != null) {
            _map.put(_tmpKey, _tmpRelation)
          }
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Adds rows to the lists that are already in _map: the caller creates an empty list for each
   * key, and each selected row is appended to the list whose key equals the row's id column; keys
   * with no rows keep an empty list.
   */
  private fun __fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(_connection:
      SQLiteConnection, _map: LongSparseArray<ArrayList<NotificationTable>>): Unit {
    // Empty input returns at once, just as the calendar fetcher does.
    if (_map.isEmpty()) {
      return
    }
    // Split oversized key sets into chunks that fit the bind parameter limit
    if (_map.size() > 999) {
      // true marks the values as lists, which are the same objects held in _map, so rows added for
      // a chunk also appear in the caller's map.
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        __fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // The eleven columns selected here must stay in the order of the fixed indices 0 to 10 below.
    _stringBuilder.append("SELECT `id`,`text`,`cloudId`,`resolvedTime`,`modifiedTimestamp`,`notifyType`,`notifyChannel`,`modifyUuid`,`deleted`,`cloudInSync`,`created` FROM `notifications` WHERE `id` IN (")
    val _inputSize: Int = _map.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Each key is bound in index order as one IN placeholder.
      for (i in 0 until _map.size()) {
        val _item: Long = _map.keyAt(i)
        _stmt.bindLong(_argIndex, _item)
        _argIndex++
      }
      // Rows are grouped by the value of this id column; if the column cannot be found, no list
      // gets any rows.
      val _columnIndexOfNotificationId: Int = getColumnIndex(_stmt, "id")
      if (_columnIndexOfNotificationId == -1) {
        return
      }
      // Index 1 is the text column, which is read into _tmpReminderMinutesBeforeEvent as nullable
      // text.
      val _columnIndexOfId: Int = 0
      val _columnIndexOfReminderMinutesBeforeEvent: Int = 1
      val _columnIndexOfCloudId: Int = 2
      val _columnIndexOfResolvedTime: Int = 3
      val _columnIndexOfModifiedTimestamp: Int = 4
      val _columnIndexOfNotifyType: Int = 5
      val _columnIndexOfNotifyChannel: Int = 6
      val _columnIndexOfModifyUuid: Int = 7
      val _columnIndexOfDeleted: Int = 8
      val _columnIndexOfCloudInSync: Int = 9
      val _columnIndexOfCreated: Int = 10
      while (_stmt.step()) {
        val _tmpKey: Long?
        if (_stmt.isNull(_columnIndexOfNotificationId)) {
          _tmpKey = null
        } else {
          _tmpKey = _stmt.getLong(_columnIndexOfNotificationId)
        }
        if (_tmpKey != null) {
          val _tmpRelation: NotificationTable?
          if (_stmt.isNull(_columnIndexOfId) && _stmt.isNull(_columnIndexOfReminderMinutesBeforeEvent)
              && _stmt.isNull(_columnIndexOfCloudId) &&
              _stmt.isNull(_columnIndexOfResolvedTime) && _stmt.isNull(_columnIndexOfModifiedTimestamp)
              && _stmt.isNull(_columnIndexOfNotifyType) &&
              _stmt.isNull(_columnIndexOfNotifyChannel) &&
              _stmt.isNull(_columnIndexOfModifyUuid) && _stmt.isNull(_columnIndexOfDeleted) &&
              _stmt.isNull(_columnIndexOfCloudInSync) && _stmt.isNull(_columnIndexOfCreated)) {
            // A row whose eleven columns are all NULL yields no notification and adds nothing to
            // the list.
            _tmpRelation = null
          } else {
            val _tmpId: Long
            _tmpId = _stmt.getLong(_columnIndexOfId)
            val _tmpReminderMinutesBeforeEvent: String?
            if (_stmt.isNull(_columnIndexOfReminderMinutesBeforeEvent)) {
              _tmpReminderMinutesBeforeEvent = null
            } else {
              _tmpReminderMinutesBeforeEvent =
                  _stmt.getText(_columnIndexOfReminderMinutesBeforeEvent)
            }
            val _tmpCloudId: String?
            if (_stmt.isNull(_columnIndexOfCloudId)) {
              _tmpCloudId = null
            } else {
              _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
            }
            // resolvedTime may be NULL, while modifiedTimestamp and created are read as plain
            // doubles.
            val _tmpResolvedTime: Double?
            if (_stmt.isNull(_columnIndexOfResolvedTime)) {
              _tmpResolvedTime = null
            } else {
              _tmpResolvedTime = _stmt.getDouble(_columnIndexOfResolvedTime)
            }
            val _tmpModifiedTimestamp: Double
            _tmpModifiedTimestamp = _stmt.getDouble(_columnIndexOfModifiedTimestamp)
            val _tmpNotifyType: Int
            // notifyType and notifyChannel are stored as integers and narrowed to Int with toInt.
            _tmpNotifyType = _stmt.getLong(_columnIndexOfNotifyType).toInt()
            val _tmpNotifyChannel: Int
            _tmpNotifyChannel = _stmt.getLong(_columnIndexOfNotifyChannel).toInt()
            val _tmpModifyUuid: String
            // modifyUuid is read with getText without a null check.
            _tmpModifyUuid = _stmt.getText(_columnIndexOfModifyUuid)
            val _tmpDeleted: Boolean
            _tmpDeleted = _stmt.getLong(_columnIndexOfDeleted).toInt() != 0
            val _tmpCloudInSync: Boolean
            _tmpCloudInSync = _stmt.getLong(_columnIndexOfCloudInSync).toInt() != 0
            val _tmpCreated: Double
            _tmpCreated = _stmt.getDouble(_columnIndexOfCreated)
            _tmpRelation =
                NotificationTable(_tmpId,_tmpReminderMinutesBeforeEvent,_tmpCloudId,_tmpResolvedTime,_tmpModifiedTimestamp,_tmpNotifyType,_tmpNotifyChannel,_tmpModifyUuid,_tmpDeleted,_tmpCloudInSync,_tmpCreated)
          }
          // A row is added only when its key has a list in the map, and the list is changed in
          // place, so nothing has to be put back.
          val _tmpRelationList: ArrayList<NotificationTable>? = _map.get(_tmpKey)
          if (_tmpRelationList != null && _tmpRelation != null) {
            _tmpRelationList.add(_tmpRelation)
          }
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Runs caller SQL that must have exactly three placeholders: 1 is eventUuid, and 2 and 3 both
   * get filter. It returns the first row as an EventTable, or null when there are no rows.
   */
  public override suspend fun queryEvent(
    sql: String,
    eventUuid: String,
    filter: String?,
  ): EventTable? {
    // performSuspending is called with isReadOnly true and inTransaction false, so this read does
    // not open a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, eventUuid)
        _argIndex = 2
        // The filter is bound at positions 2 and 3 with the same value, and a null filter puts
        // NULL at both.
        if (filter == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, filter)
        }
        _argIndex = 3
        if (filter == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, filter)
        }
        // getColumnIndexOrThrow throws if the caller's SELECT leaves out any of these 24 columns,
        // so the SQL must return every event column, including the five location_ ones.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventUuid: Int = getColumnIndexOrThrow(_stmt, "eventUuid")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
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
        val _columnIndexOfRecurrenceRule: Int = getColumnIndexOrThrow(_stmt, "recurrenceRule")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "templateId")
        val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location_address1")
        val _columnIndexOfAddress2: Int = getColumnIndexOrThrow(_stmt, "location_address2")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "location_longitude")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "location_latitude")
        val _columnIndexOfViewport: Int = getColumnIndexOrThrow(_stmt, "location_viewport")
        // Only the first row is read; if the query returns more, the rest are ignored.
        val _result: EventTable?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEventUuid: String
          _tmpEventUuid = _stmt.getText(_columnIndexOfEventUuid)
          val _tmpDate: Int
          _tmpDate = _stmt.getLong(_columnIndexOfDate).toInt()
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          _tmpCloudInSync = _stmt.getLong(_columnIndexOfCloudInSync).toInt() != 0
          val _tmpDeleted: Boolean
          _tmpDeleted = _stmt.getLong(_columnIndexOfDeleted).toInt() != 0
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
          _tmpAllDay = _stmt.getLong(_columnIndexOfAllDay).toInt() != 0
          val _tmpType: EventType
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfType).toInt()
          // The stored integer is turned back into EventType by the shared converter, the reverse
          // of the write in the insert adapter.
          _tmpType = DatabaseTypeConverters.toEventType(_tmp)
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpRecurrenceRule: String?
          if (_stmt.isNull(_columnIndexOfRecurrenceRule)) {
            _tmpRecurrenceRule = null
          } else {
            _tmpRecurrenceRule = _stmt.getText(_columnIndexOfRecurrenceRule)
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
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmpOwnerUserId = null
          } else {
            _tmpOwnerUserId = OwnerUserId(_stmt.getText(_columnIndexOfOwnerUserId))
          }
          // The location is null only when all five location_ columns are NULL; if any one holds a
          // value, a LocationTable is built.
          val _tmpLocation: LocationTable?
          if (
            _stmt.isNull(_columnIndexOfLocation) &&
            _stmt.isNull(_columnIndexOfAddress2) &&
            _stmt.isNull(_columnIndexOfLongitude) &&
            _stmt.isNull(_columnIndexOfLatitude) &&
            _stmt.isNull(_columnIndexOfViewport)
          ) {
            _tmpLocation = null
          } else {
            val _tmpAddress1: String
            _tmpAddress1 = _stmt.getText(_columnIndexOfLocation)
            val _tmpAddress2: String?
            if (_stmt.isNull(_columnIndexOfAddress2)) {
              _tmpAddress2 = null
            } else {
              _tmpAddress2 = _stmt.getText(_columnIndexOfAddress2)
            }
            val _tmpLongitude: Double
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
            val _tmpLatitude: Double
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
            val _tmpViewport: Double
            _tmpViewport = _stmt.getDouble(_columnIndexOfViewport)
            _tmpLocation =
                LocationTable(_tmpAddress1,_tmpAddress2,_tmpLongitude,_tmpLatitude,_tmpViewport)
          }
          // The constructor order differs from the column order: location comes ninth, right after
          // cloudLastModified, so arguments must not be reordered to match the SELECT.
          _result =
              EventTable(_tmpId,_tmpEventUuid,_tmpDate,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpLocation,_tmpNote,_tmpStartTime,_tmpEndTime,_tmpEndDate,_tmpAllDay,_tmpType,_tmpTitle,_tmpRecurrenceRule,_tmpTemplateId,_tmpCalendarId,_tmpOwnerUserId)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        // The statement is closed even when binding, a missing column or mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Runs caller SQL with two placeholders, key at 1 and kind at 2, and returns the text of the
   * first result column for each row, in the order the query returns them; with no rows the list
   * is empty.
   */
  public override suspend fun queryTextsByKey(
    sql: String,
    key: Long,
    kind: Int,
  ): List<String> {
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, key)
        _argIndex = 2
        _stmt.bindLong(_argIndex, kind.toLong())
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Column 0 is read whatever its name is, so the SQL must put the wanted text first.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Binds each id in list order to positions 1 to n, so the SQL needs exactly as many placeholders
   * as ids; it returns one EventTable per row, in the order the query returns them.
   */
  public override suspend fun queryEventsByIds(
    sql: String,
    ids: List<Long>,
  ): List<EventTable> {
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(sql)
      try {
        var _argIndex: Int = 1
        // With an empty ids list nothing is bound.
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        // As in queryEvent, every event column, location columns included, must be in the caller's
        // SELECT or this throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventUuid: Int = getColumnIndexOrThrow(_stmt, "eventUuid")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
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
        val _columnIndexOfRecurrenceRule: Int = getColumnIndexOrThrow(_stmt, "recurrenceRule")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "templateId")
        val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location_address1")
        val _columnIndexOfAddress2: Int = getColumnIndexOrThrow(_stmt, "location_address2")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "location_longitude")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "location_latitude")
        val _columnIndexOfViewport: Int = getColumnIndexOrThrow(_stmt, "location_viewport")
        val _result: MutableList<EventTable> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: EventTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEventUuid: String
          _tmpEventUuid = _stmt.getText(_columnIndexOfEventUuid)
          val _tmpDate: Int
          _tmpDate = _stmt.getLong(_columnIndexOfDate).toInt()
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          _tmpCloudInSync = _stmt.getLong(_columnIndexOfCloudInSync).toInt() != 0
          val _tmpDeleted: Boolean
          _tmpDeleted = _stmt.getLong(_columnIndexOfDeleted).toInt() != 0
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
          _tmpAllDay = _stmt.getLong(_columnIndexOfAllDay).toInt() != 0
          val _tmpType: EventType
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfType).toInt()
          _tmpType = DatabaseTypeConverters.toEventType(_tmp)
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpRecurrenceRule: String?
          if (_stmt.isNull(_columnIndexOfRecurrenceRule)) {
            _tmpRecurrenceRule = null
          } else {
            _tmpRecurrenceRule = _stmt.getText(_columnIndexOfRecurrenceRule)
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
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmpOwnerUserId = null
          } else {
            _tmpOwnerUserId = OwnerUserId(_stmt.getText(_columnIndexOfOwnerUserId))
          }
          val _tmpLocation: LocationTable?
          if (
            _stmt.isNull(_columnIndexOfLocation) &&
            _stmt.isNull(_columnIndexOfAddress2) &&
            _stmt.isNull(_columnIndexOfLongitude) &&
            _stmt.isNull(_columnIndexOfLatitude) &&
            _stmt.isNull(_columnIndexOfViewport)
          ) {
            _tmpLocation = null
          } else {
            val _tmpAddress1: String
            _tmpAddress1 = _stmt.getText(_columnIndexOfLocation)
            val _tmpAddress2: String?
            if (_stmt.isNull(_columnIndexOfAddress2)) {
              _tmpAddress2 = null
            } else {
              _tmpAddress2 = _stmt.getText(_columnIndexOfAddress2)
            }
            val _tmpLongitude: Double
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
            val _tmpLatitude: Double
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
            val _tmpViewport: Double
            _tmpViewport = _stmt.getDouble(_columnIndexOfViewport)
            _tmpLocation =
                LocationTable(_tmpAddress1,_tmpAddress2,_tmpLongitude,_tmpLatitude,_tmpViewport)
          }
          // Arguments follow the EventTable constructor order, with location placed after
          // cloudLastModified.
          _item_1 =
              EventTable(_tmpId,_tmpEventUuid,_tmpDate,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpLocation,_tmpNote,_tmpStartTime,_tmpEndTime,_tmpEndDate,_tmpAllDay,_tmpType,_tmpTitle,_tmpRecurrenceRule,_tmpTemplateId,_tmpCalendarId,_tmpOwnerUserId)
          _result.add(_item_1)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs one caller statement with no arguments; performSuspending gets isReadOnly false and
   * inTransaction true, so the write runs inside a transaction.
   */
  public override suspend fun executeStatement(sql: String): Unit {
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(sql)
      try {
        // The statement is stepped once, and any row it returns is ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Binds ids to positions 1 to count and filter to count+1 and count+2, then returns each event
   * row with its calendar, if any, and its notification list. The read runs as a read-only
   * transaction, so the two relation fetches read the same database state as the main query.
   */
  public override suspend fun queryEventsWithNotifications(
    sql: String,
    ids: List<String>,
    count: Int,
    filter: String?,
  ): List<EventWithNotifications> {
    // inTransaction is true here, unlike the plain queries, because this read issues three queries
    // that must see the same data.
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(sql)
      try {
        var _argIndex: Int = 1
        // ids are bound from position 1 upward; the code assumes count equals ids.size.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Worked example: with three ids and count 3, the ids fill positions 1 to 3 and filter
        // goes to positions 4 and 5.
        _argIndex = 1 + count
        if (filter == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, filter)
        }
        _argIndex = 2 + count
        if (filter == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, filter)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventUuid: Int = getColumnIndexOrThrow(_stmt, "eventUuid")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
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
        val _columnIndexOfRecurrenceRule: Int = getColumnIndexOrThrow(_stmt, "recurrenceRule")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "templateId")
        val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location_address1")
        val _columnIndexOfAddress2: Int = getColumnIndexOrThrow(_stmt, "location_address2")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "location_longitude")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "location_latitude")
        val _columnIndexOfViewport: Int = getColumnIndexOrThrow(_stmt, "location_viewport")
        // Both maps are keyed by row id: _collectionEvent by calendarId, _collectionNotifications
        // by the event's own id.
        val _collectionEvent: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
        val _collectionNotifications: LongSparseArray<ArrayList<NotificationTable>> =
            LongSparseArray<ArrayList<NotificationTable>>()
        // First pass collects the relation keys
        while (_stmt.step()) {
          val _tmpKey: Long?
          if (_stmt.isNull(_columnIndexOfCalendarId)) {
            _tmpKey = null
          } else {
            _tmpKey = _stmt.getLong(_columnIndexOfCalendarId)
          }
          if (_tmpKey != null) {
            // The null value is a placeholder that the calendar fetcher replaces; repeated
            // calendar ids collapse into one key.
            _collectionEvent.put(_tmpKey, null)
          }
          val _tmpKey_1: Long
          _tmpKey_1 = _stmt.getLong(_columnIndexOfId)
          // The containsKey check keeps one shared list per event id when the same id appears in
          // more than one row.
          if (!_collectionNotifications.containsKey(_tmpKey_1)) {
            _collectionNotifications.put(_tmpKey_1, arrayListOf<NotificationTable>())
          }
        }
        // reset rewinds the statement to its first row while keeping its bindings, so the second
        // loop reads the same rows again.
        _stmt.reset()
        // The fetchers run between the two passes, once every key has been collected and before
        // any result is built.
        __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection,
            _collectionEvent)
        __fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(_connection,
            _collectionNotifications)
        val _result: ArrayList<EventWithNotifications> = arrayListOf<EventWithNotifications>()
        // The second pass rebuilds each EventTable exactly as the single-row readers do, then
        // joins on its relations.
        while (_stmt.step()) {
          val _item_1: EventWithNotifications
          val _tmpEvent: EventTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEventUuid: String
          _tmpEventUuid = _stmt.getText(_columnIndexOfEventUuid)
          val _tmpDate: Int
          _tmpDate = _stmt.getLong(_columnIndexOfDate).toInt()
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          _tmpCloudInSync = _stmt.getLong(_columnIndexOfCloudInSync).toInt() != 0
          val _tmpDeleted: Boolean
          _tmpDeleted = _stmt.getLong(_columnIndexOfDeleted).toInt() != 0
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
          _tmpAllDay = _stmt.getLong(_columnIndexOfAllDay).toInt() != 0
          val _tmpType: EventType
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfType).toInt()
          _tmpType = DatabaseTypeConverters.toEventType(_tmp)
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpRecurrenceRule: String?
          if (_stmt.isNull(_columnIndexOfRecurrenceRule)) {
            _tmpRecurrenceRule = null
          } else {
            _tmpRecurrenceRule = _stmt.getText(_columnIndexOfRecurrenceRule)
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
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmpOwnerUserId = null
          } else {
            _tmpOwnerUserId = OwnerUserId(_stmt.getText(_columnIndexOfOwnerUserId))
          }
          val _tmpLocation: LocationTable?
          if (
            _stmt.isNull(_columnIndexOfLocation) &&
            _stmt.isNull(_columnIndexOfAddress2) &&
            _stmt.isNull(_columnIndexOfLongitude) &&
            _stmt.isNull(_columnIndexOfLatitude) &&
            _stmt.isNull(_columnIndexOfViewport)
          ) {
            _tmpLocation = null
          } else {
            val _tmpAddress1: String
            _tmpAddress1 = _stmt.getText(_columnIndexOfLocation)
            val _tmpAddress2: String?
            if (_stmt.isNull(_columnIndexOfAddress2)) {
              _tmpAddress2 = null
            } else {
              _tmpAddress2 = _stmt.getText(_columnIndexOfAddress2)
            }
            val _tmpLongitude: Double
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
            val _tmpLatitude: Double
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
            val _tmpViewport: Double
            _tmpViewport = _stmt.getDouble(_columnIndexOfViewport)
            _tmpLocation =
                LocationTable(_tmpAddress1,_tmpAddress2,_tmpLongitude,_tmpLatitude,_tmpViewport)
          }
          _tmpEvent =
              EventTable(_tmpId,_tmpEventUuid,_tmpDate,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpLocation,_tmpNote,_tmpStartTime,_tmpEndTime,_tmpEndDate,_tmpAllDay,_tmpType,_tmpTitle,_tmpRecurrenceRule,_tmpTemplateId,_tmpCalendarId,_tmpOwnerUserId)
          // The calendar id is read again to look up the fetched calendar; a key the fetcher did
          // not match gives null.
          val _tmpCalendarId_1: Long?
          if (_stmt.isNull(_columnIndexOfCalendarId)) {
            _tmpCalendarId_1 = null
          } else {
            _tmpCalendarId_1 = _stmt.getLong(_columnIndexOfCalendarId)
          }
          val _tmpCalendar: CalendarTable?
          if (_tmpCalendarId_1 != null) {
            _tmpCalendar = _collectionEvent.get(_tmpCalendarId_1)
          } else {
            _tmpCalendar = null
          }
          val _tmpNotificationsCollection: ArrayList<NotificationTable>
          val _tmpKey_2: Long
          // The first pass created a list for every event id and the fetchers never remove keys,
          // so this lookup finds a list for each row.
          _tmpKey_2 = _stmt.getLong(_columnIndexOfId)
          val _tmpNotificationsCollection_1: ArrayList<NotificationTable>? =
              _collectionNotifications.get(_tmpKey_2)
          if (_tmpNotificationsCollection_1 == null) {
            // error throws IllegalStateException, which ends the whole query instead of returning
            // a partial list.
            error("Required value was null.")
          } else {
            _tmpNotificationsCollection = _tmpNotificationsCollection_1
          }
          // Each event is paired with its calendar, which may be null, and its notification list,
          // which may be empty.
          _item_1 = EventWithNotifications(_tmpEvent,_tmpCalendar,_tmpNotificationsCollection)
          _result.add(_item_1)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only static helpers live here, with no per-instance state.
   */
  public companion object {
    /**
     * No converter class is returned because this code calls DatabaseTypeConverters.toEventType
     * directly on its object rather than on a supplied instance.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
