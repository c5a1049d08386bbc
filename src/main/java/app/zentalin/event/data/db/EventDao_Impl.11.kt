package app.zentalin.event.data.db

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.RoomSQLiteQuery.Companion.copyFrom
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchArrayMap
import androidx.room.util.recursiveFetchLongSparseArray
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteQuery

import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.common.data.room.DatabaseTypeConverters
import app.zentalin.event.domain.models.EventType
import app.zentalin.shared.data.db.LocationTable
import app.zentalin.shared.data.db.NotificationTable
import app.zentalin.sharing.data.db.OwnerUserTable
import app.zentalin.templates.data.db.TemplateTableForEvent
import java.util.Date

@Suppress("unchecked_cast", "DEPRECATION", "REDUNDANT_PROJECTION")
public class EventDao_Impl(
  private val __db: RoomDatabase,
) : EventDao() {
  /**
   * Fills the values of a map keyed by event id. The first pass over the rows only collects
   * template and calendar ids. Those relations are then loaded in bulk, and a second pass builds
   * each EventWithTemplate from them.
   */
  private fun __fetchRelationshipeventAsappZentalinEventDataDbEventWithTemplate(connection: SQLiteConnection, _map: LongSparseArray<EventWithTemplate>) {
    if (_map.isEmpty()) {
      return
    }
    // Too many keys for one statement: fetch the relation in chunks.
    if (_map.size > 999) {
      // Passing false means each key holds a single value. The notification fetch passes true
      // because each key holds a list.
      recursiveFetchLongSparseArray(_map, false) { _tmpMap ->
        __fetchRelationshipeventAsappZentalinEventDataDbEventWithTemplate(connection, _tmpMap)
      }
      return
    }
    val _stmt: SQLiteStatement = connection.prepare(buildString {
      append("SELECT ")
      append("`id`")
      append(",")
      append("`eventUuid`")
      append(",")
      append("`date`")
      append(",")
      append("`cloudId`")
      append(",")
      append("`cloudInSync`")
      append(",")
      append("`deleted`")
      append(",")
      append("`localLastModified`")
      append(",")
      append("`cloudLastModified`")
      append(",")
      append("`note`")
      append(",")
      append("`startTime`")
      append(",")
      append("`endTime`")
      append(",")
      append("`endDate`")
      append(",")
      append("`allDay`")
      append(",")
      append("`type`")
      append(",")
      append("`title`")
      append(",")
      append("`recurrenceRule`")
      append(",")
      append("`templateId`")
      append(",")
      append("`calendarId`")
      append(",")
      append("`ownerUserId`")
      append(",")
      append("`location_address1`")
      append(",")
      append("`location_address2`")
      append(",")
      append("`location_longitude`")
      append(",")
      append("`location_latitude`")
      append(",")
      append("`location_viewport`")
      append(" FROM `event` WHERE `id` IN (")
      val _tmpStmtLen: Int = _map.size
      appendPlaceholders(this, _tmpStmtLen)
      append(")")
    })
    // Placeholders are numbered from 1 and bound in keyAt order, one per key.
    var _argIndex: Int = 1
    for (i in 0 until _map.size) {
      val _item: Long = _map.keyAt(i)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "id")
      // Without an id column the rows cannot be matched, so every map value is left as it was.
      if (_itemKeyIndex == -1) {
        return
      }
      val _tmpRelationMap: LongSparseArray<TemplateTableForEvent?> = LongSparseArray<TemplateTableForEvent?>()
      val _tmpRelationMap_1: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
      while (_stmt.step()) {
        val _tmpKey: Long?
        if (_stmt.isNull(16)) {
          _tmpKey = null
        } else {
          _tmpKey = _stmt.getLong(16)
        }
        if (_tmpKey != null) {
          // A null placeholder marks the id for the template fetch. Events that share a template
          // add the same key only once.
          _tmpRelationMap.put(_tmpKey, null)
        }
        val _tmpKey_1: Long?
        if (_stmt.isNull(17)) {
          _tmpKey_1 = null
        } else {
          _tmpKey_1 = _stmt.getLong(17)
        }
        if (_tmpKey_1 != null) {
          _tmpRelationMap_1.put(_tmpKey_1, null)
        }
      }
      // reset() rewinds the statement but keeps its bound ids, so the second pass over the rows
      // reads the same result set as the first.
      _stmt.reset()
      // Both relation maps must be filled before the second pass, because that pass only looks
      // them up and never queries them.
      __fetchRelationshiptemplateAsappZentalinTemplatesDataDbTemplateTableForEvent(connection, _tmpRelationMap)
      __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(connection, _tmpRelationMap_1)
      while (_stmt.step()) {
        val _key: Long = _stmt.getLong(_itemKeyIndex)
        // Rows for ids that are not in the map are ignored.
        if (_map.containsKey(_key)) {
          val _item_1: EventTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpEventUuid: String
          _tmpEventUuid = _stmt.getText(1)
          val _tmpDate: Int
          // The stored date is read as a long and narrowed to Int.
          _tmpDate = _stmt.getLong(2).toInt()
          val _tmpCloudId: String?
          if (_stmt.isNull(3)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(3)
          }
          val _tmpCloudInSync: Boolean
          // Any nonzero value counts as true.
          _tmpCloudInSync = _stmt.getLong(4).toInt() != 0
          val _tmpDeleted: Boolean
          _tmpDeleted = _stmt.getLong(5).toInt() != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(6)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(7)
          val _tmpNote: String?
          if (_stmt.isNull(8)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(8)
          }
          val _tmpStartTime: Double
          _tmpStartTime = _stmt.getDouble(9)
          val _tmpEndTime: Double
          _tmpEndTime = _stmt.getDouble(10)
          val _tmpEndDate: Int
          _tmpEndDate = _stmt.getLong(11).toInt()
          val _tmpAllDay: Boolean
          _tmpAllDay = _stmt.getLong(12).toInt() != 0
          val _tmp: Int
          _tmp = _stmt.getLong(13).toInt()
          val _tmpType: EventType
          _tmpType = DatabaseTypeConverters.toEventType(_tmp)
          val _tmpTitle: String?
          if (_stmt.isNull(14)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(14)
          }
          val _tmpRecurrenceRule: String?
          if (_stmt.isNull(15)) {
            _tmpRecurrenceRule = null
          } else {
            _tmpRecurrenceRule = _stmt.getText(15)
          }
          val _tmpTemplateId: Long?
          if (_stmt.isNull(16)) {
            _tmpTemplateId = null
          } else {
            _tmpTemplateId = _stmt.getLong(16)
          }
          val _tmpCalendarId: Long?
          if (_stmt.isNull(17)) {
            _tmpCalendarId = null
          } else {
            _tmpCalendarId = _stmt.getLong(17)
          }
          val _tmpOwnerUserId: OwnerUserId?
          if (_stmt.isNull(18)) {
            _tmpOwnerUserId = null
          } else {
            _tmpOwnerUserId = OwnerUserId(_stmt.getText(18))
          }
          val _tmpLocation: LocationTable?
          if (_stmt.isNull(19) && _stmt.isNull(20) && _stmt.isNull(21) && _stmt.isNull(22) && _stmt.isNull(23)) {
            _tmpLocation = null
          } else {
            _tmpLocation = LocationTable(
              _stmt.getText(19),
              if (_stmt.isNull(20)) {
                null
              } else {
                _stmt.getText(20)
              },
              _stmt.getDouble(21),
              _stmt.getDouble(22),
              _stmt.getDouble(23),
            )
          }
          _item_1 =
              EventTable(_tmpId,_tmpEventUuid,_tmpDate,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpLocation,_tmpNote,_tmpStartTime,_tmpEndTime,_tmpEndDate,_tmpAllDay,_tmpType,_tmpTitle,_tmpRecurrenceRule,_tmpTemplateId,_tmpCalendarId,_tmpOwnerUserId,null)
          val _tmpKey_2: Long?
          if (_stmt.isNull(16)) {
            _tmpKey_2 = null
          } else {
            _tmpKey_2 = _stmt.getLong(16)
          }
          val _tmpRelation: TemplateTableForEvent?
          if (_tmpKey_2 != null) {
            // This stays null when no template row with that id was found, because the placeholder
            // was never replaced.
            _tmpRelation = _tmpRelationMap.get(_tmpKey_2)
          } else {
            _tmpRelation = null
          }
          val _tmpKey_3: Long?
          if (_stmt.isNull(17)) {
            _tmpKey_3 = null
          } else {
            _tmpKey_3 = _stmt.getLong(17)
          }
          val _tmpRelation_1: CalendarTable?
          if (_tmpKey_3 != null) {
            _tmpRelation_1 = _tmpRelationMap_1.get(_tmpKey_3)
          } else {
            _tmpRelation_1 = null
          }
          // This replaces the caller's entry for the key with the assembled result.
          _map[_key] = EventWithTemplate(_item_1,_tmpRelation,_tmpRelation_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  private
      /**
       * The caller supplies an empty mutable list for each event id, and matching notification
       * rows are appended to it in result order.
       */
      fun __fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(connection: SQLiteConnection, _map: LongSparseArray<MutableList<NotificationTable>>) {
    if (_map.isEmpty()) {
      return
    }
    if (_map.size > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        __fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(connection,
            _tmpMap)
      }
      return
    }
    val _stmt: SQLiteStatement = connection.prepare(buildString {
      append("SELECT ")
      append("`id`")
      append(",")
      append("`notificationUuid`")
      append(",")
      append("`direction`")
      append(",")
      append("`origin`")
      append(",")
      append("`offset`")
      append(",")
      append("`date`")
      append(",")
      append("`eventId`")
      append(",")
      append("`templateId`")
      append(" FROM `notification` WHERE `eventId` IN (")
      val _tmpStmtLen: Int = _map.size
      appendPlaceholders(this, _tmpStmtLen)
      append(")")
    })
    var _argIndex: Int = 1
    for (i in 0 until _map.size) {
      val _item: Long = _map.keyAt(i)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "eventId")
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        val _tmpKey: Long?
        if (_stmt.isNull(_itemKeyIndex)) {
          _tmpKey = null
        } else {
          _tmpKey = _stmt.getLong(_itemKeyIndex)
        }
        if (_tmpKey != null) {
          // A row is added only when its eventId already has a list in the map. Rows with a null
          // or unknown eventId are dropped.
          val _tmpRelation: MutableList<NotificationTable>? = _map[_tmpKey]
          if (_tmpRelation != null) {
            val _item_1: NotificationTable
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
            val _tmp: Long?
            if (_stmt.isNull(5)) {
              _tmp = null
            } else {
              _tmp = _stmt.getLong(5)
            }
            val _tmpDate: Date?
            _tmpDate = DatabaseTypeConverters.timestampToDate(_tmp)
            val _tmpEventId_1: Long?
            if (_stmt.isNull(6)) {
              _tmpEventId_1 = null
            } else {
              _tmpEventId_1 = _stmt.getLong(6)
            }
            val _tmpTemplateId: Long?
            if (_stmt.isNull(7)) {
              _tmpTemplateId = null
            } else {
              _tmpTemplateId = _stmt.getLong(7)
            }
            _item_1 = NotificationTable(_tmpId,_tmpNotificationUuid,_tmpDirection,_tmpOrigin,_tmpOffset,_tmpDate,_tmpEventId_1,_tmpTemplateId)
            _tmpRelation.add(_item_1)
          }
        }
      }
    } finally {
      _stmt.close()
    }
  }

  private
      /**
       * Keyed by the user id string. Each matching owner row replaces the null entry for its key.
       */
      fun __fetchRelationshipownerUserAsappZentalinSharingDataDbOwnerUserTable(connection: SQLiteConnection, _map: ArrayMap<String, OwnerUserTable?>) {
    val __mapKeySet: Set<String> = _map.keys
    if (__mapKeySet.isEmpty()) {
      return
    }
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, false) { _tmpMap ->
        __fetchRelationshipownerUserAsappZentalinSharingDataDbOwnerUserTable(connection, _tmpMap)
        // The chunking callback must return Unit, and this explicit value satisfies it.
        Unit
      }
      return
    }
    val _stmt: SQLiteStatement = connection.prepare(buildString {
      append("SELECT ")
      append("`id`")
      append(",")
      append("`userId`")
      append(",")
      append("`name`")
      append(",")
      append("`color`")
      append(" FROM `owner_user` WHERE `userId` IN (")
      val _tmpStmtLen: Int = __mapKeySet.size
      appendPlaceholders(this, _tmpStmtLen)
      append(")")
    })
    var _argIndex: Int = 1
    // Values are bound in key-set iteration order, and each key gets one placeholder.
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "userId")
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        val _key: String
        // The map lookup matches the returned text exactly. Keys with no matching row keep their
        // null value.
        _key = _stmt.getText(_itemKeyIndex)
        if (_map.containsKey(_key)) {
          val _item_1: OwnerUserTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpUserId: OwnerUserId
          _tmpUserId = OwnerUserId(_stmt.getText(1))
          val _tmpName: String?
          _tmpName = _stmt.getText(2)
          val _tmpColor: String?
          _tmpColor = _stmt.getText(3)
          _item_1 = OwnerUserTable(_tmpId,_tmpUserId,_tmpName,_tmpColor,null)
          _map[_key] = _item_1
        }
      }
    } finally {
      _stmt.close()
    }
  }

  private
      /**
       * The id is the last selected column, so the key index is found by name rather than by
       * position.
       */
      fun __fetchRelationshiptemplateAsappZentalinTemplatesDataDbTemplateTableForEvent(connection: SQLiteConnection, _map: LongSparseArray<TemplateTableForEvent?>) {
    if (_map.isEmpty()) {
      return
    }
    if (_map.size > 999) {
      recursiveFetchLongSparseArray(_map, false) { _tmpMap ->
        __fetchRelationshiptemplateAsappZentalinTemplatesDataDbTemplateTableForEvent(connection,
            _tmpMap)
      }
      return
    }
    val _stmt: SQLiteStatement = connection.prepare(buildString {
      append("SELECT ")
      append("`templateUuid`")
      append(",")
      append("`title`")
      append(",")
      append("`abbreviation`")
      append(",")
      append("`color`")
      append(",")
      append("`allDay`")
      append(",")
      append("`sortOrder`")
      append(",")
      append("`id`")
      append(" FROM `template` WHERE `id` IN (")
      val _tmpStmtLen: Int = _map.size
      appendPlaceholders(this, _tmpStmtLen)
      append(")")
    })
    var _argIndex: Int = 1
    for (i in 0 until _map.size) {
      val _item: Long = _map.keyAt(i)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "id")
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        val _key: Long
        _key = _stmt.getLong(_itemKeyIndex)
        if (_map.containsKey(_key)) {
          val _item_1: TemplateTableForEvent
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
          _tmpAllDay = _stmt.getLong(4).toInt() != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(5).toInt()
          _item_1 =
              TemplateTableForEvent(_tmpTemplateUuid,_tmpTitle,_tmpAbbreviation,_tmpColor,_tmpAllDay,_tmpSortOrder)
          _map[_key] = _item_1
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Runs on a writable connection inside a transaction.
   */
  public override suspend fun delete(item: EventTable): Unit = performSuspending(__db, false, true)
      { _connection ->
    deleteEventItem(this@EventDao_Impl, item, _connection)
  }

  public override suspend fun delete(items: List<EventTable>): Unit = performSuspending(__db, false,
      true) { _connection ->
    deleteEventItems(this@EventDao_Impl, items, _connection)
  }

  /**
   * The inherited implementation runs inside one transaction, so all of its steps commit or roll
   * back together.
   */
  public override suspend fun deleteBreak(eventId: Long, breakUuid: String): Unit =
      performInTransactionSuspending(__db) {
    super@EventDao_Impl.deleteBreak(eventId, breakUuid)
  }

  public override suspend fun deleteBreaksForEvents(eventIds: List<Long>): Unit =
      performInTransactionSuspending(__db) {
    super@EventDao_Impl.deleteBreaksForEvents(eventIds)
  }

  public override suspend fun deleteNotificationsForEvents(eventIds: List<Long>): Unit =
      performInTransactionSuspending(__db) {
    super@EventDao_Impl.deleteNotificationsForEvents(eventIds)
  }

  /**
   * This removes breaks that belong to neither an event nor a template.
   */
  public override suspend fun deleteUnusedBreaks(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM break WHERE eventId IS NULL AND templateId IS NULL"
    runUnusedBreaksDelete(_sql, _connection)
  }

  /**
   * This removes notifications that belong to neither an event nor a template.
   */
  public override suspend fun deleteUnusedNotifications(): Unit = performSuspending(__db, false, true)
      { _connection ->
    val _sql: String =
        "DELETE FROM notification WHERE eventId IS NULL AND templateId IS NULL"
    runUnusedNotificationsDelete(_sql, _connection)
  }

  public override suspend fun execRawQuery(query: SupportSQLiteQuery): Int {
    // The support query is copied into Room's raw query form before it runs.
    val _rawQuery: RoomRawQuery = copyFrom(query).toRoomRawQuery()
    val _sql: String = _rawQuery.sql
    // Runs on a read-only connection, outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      execRawQueryChunk(_sql, _rawQuery, _connection)
    }
  }

  /**
   * Runs read-only, inside a single transaction.
   */
  public override suspend fun findAllNotificationsWithEvent(now: Date, limit: Int):
      List<NotificationWithEvent> = performSuspending(__db, true, true) { _connection ->
    val _sql: String =
        "\n        SELECT notification.* FROM notification\n        INNER JOIN event on event.id = notification.eventId\n        WHERE notification.date >= ?\n        AND event.recurrenceRule IS NULL\n        AND ownerUserId IS NULL\n        LIMIT ?\n        "
    findAllNotificationsWithEventChunk(_sql, now, limit, this@EventDao_Impl, _connection)
  }

  public override suspend fun findEventForUuid(uuid: String, ownerUserId: OwnerUserId?): EventTable? =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String =
        "\n        SELECT * FROM event \n        WHERE eventUuid = ? \n        AND deleted = 0 \n        AND (ownerUserId = ? OR ownerUserId IS NULL AND ? IS NULL)\n        "
    findEventForUuidChunk(_sql, uuid, ownerUserId, _connection)
  }

  public override suspend fun findEventUuidsAffectedByTemplateChange(templateId: Long,
      currentMonthMinus7Days: Int): List<String> = performSuspending(__db, true, false) { _connection ->
    val _sql: String =
        "\n        SELECT eventUuid FROM event\n        WHERE templateId = ?\n        AND date >= ?\n        AND ownerUserId IS NULL\n        "
    findEventUuidsAffectedChunk(_sql, templateId, currentMonthMinus7Days, _connection)
  }

  /**
   * Only stored uuids are lowercased by the query. The input must already be lowercase or it will
   * not match. Results keep the case stored in the table.
   */
  public override suspend fun findEventUuidsForUuids(lowercaseUuids: List<String>): List<String> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n")
    _stringBuilder.append("        SELECT eventUuid FROM event \n")
    _stringBuilder.append("        WHERE LOWER(eventUuid) IN (")
    val _inputSize: Int = lowercaseUuids.size
    // An empty list yields "IN ()", which SQLite accepts and which matches no rows.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      findEventUuidsForUuidsChunk(_sql, lowercaseUuids, _connection)
    }
  }
}
