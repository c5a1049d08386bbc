package app.zentalin.event.data.db

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.recursiveFetchLongSparseArray
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.`data`.room.DatabaseTypeConverters
import app.zentalin.event.domain.models.EventType
import app.zentalin.shared.`data`.db.BreakTable
import app.zentalin.shared.`data`.db.LocationTable
import app.zentalin.shared.`data`.db.NotificationTable
import app.zentalin.sharing.`data`.db.OwnerUserTable
import app.zentalin.templates.`data`.db.TemplateTableForEvent
import java.util.Date

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName")
public class EventDao_Impl(
  __db: RoomDatabase,
) : EventDao() {
  private val __db: RoomDatabase

  private val __insertAdapterOfEventTable: EntityInsertAdapter<EventTable>

  private val __insertAdapterOfEventTableAlt: EntityInsertAdapter<EventTable>

  private val __insertAdapterOfBreakTable: EntityInsertAdapter<BreakTable>

  private val __insertAdapterOfNotificationTable: EntityInsertAdapter<NotificationTable>

  private val __deleteAdapterOfEventTable: EntityDeleteOrUpdateAdapter<EventTable>

  private val __updateAdapterOfEventTable: EntityDeleteOrUpdateAdapter<EventTable>

  private val __updateAdapterOfEventTableAlt: EntityDeleteOrUpdateAdapter<EventTable>

  private val __updateAdapterOfBreakTable: EntityDeleteOrUpdateAdapter<BreakTable>

  private val __updateAdapterOfNotificationTable: EntityDeleteOrUpdateAdapter<NotificationTable>

  init {
    this.__db = __db
    this.__insertAdapterOfEventTable = EventTableInsertAdapter()
    this.__insertAdapterOfEventTableAlt = EventTableInsertAdapter2()
    this.__insertAdapterOfBreakTable = BreakTableInsertAdapter()
    this.__insertAdapterOfNotificationTable = NotificationTableInsertAdapter()
    this.__deleteAdapterOfEventTable = EventTableDeleteAdapter()
    this.__updateAdapterOfEventTable = EventTableUpdateAdapter()
    this.__updateAdapterOfEventTableAlt = EventTableUpdateAdapter2()
    this.__updateAdapterOfBreakTable = BreakTableUpdateAdapter()
    this.__updateAdapterOfNotificationTable = NotificationTableUpdateAdapter()
  }

  /**
   * Runs the given event query, binding [value] first and then every entry of [values],
   * and loads the breaks, template, calendar, notifications and owner user of each row.
   */
  private fun queryEventsWithRelations(
    _sql: String,
    value: Int,
    values: List<Int>,
    _connection: SQLiteConnection,
  ): List<EventWithRelations> {
    val _statement: SQLiteStatement = _connection.prepare(_sql)
    try {
      // The caller's SQL must have exactly 1 + values.size placeholders. `value` takes index 1 and
      // the list entries take 2, 3, and so on. For example, value 5 with values [7, 9] binds ?1=5,
      // ?2=7 and ?3=9.
      _statement.bindLong(1, value.toLong())
      var _argIndex = 2
      for (_item: Int in values) {
        _statement.bindLong(_argIndex, _item.toLong())
        _argIndex++
      }
      // Throws if the query does not return this column. Any `_sql` passed here must select every
      // event column, including the five `location_` ones, under these exact names.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_statement, "id")
      val _columnIndexOfEventUuid: Int = getColumnIndexOrThrow(_statement, "eventUuid")
      val _columnIndexOfDate: Int = getColumnIndexOrThrow(_statement, "date")
      val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_statement, "cloudId")
      val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_statement, "cloudInSync")
      val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_statement, "deleted")
      val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_statement,
          "localLastModified")
      val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_statement,
          "cloudLastModified")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_statement, "note")
      val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_statement, "startTime")
      val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_statement, "endTime")
      val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_statement, "endDate")
      val _columnIndexOfAllDay: Int = getColumnIndexOrThrow(_statement, "allDay")
      val _columnIndexOfType: Int = getColumnIndexOrThrow(_statement, "type")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_statement, "title")
      val _columnIndexOfRecurrenceRule: Int = getColumnIndexOrThrow(_statement, "recurrenceRule")
      val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_statement, "templateId")
      val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_statement, "calendarId")
      val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_statement, "ownerUserId")
      val _columnIndexOfLocationAddress1: Int = getColumnIndexOrThrow(_statement,
          "location_address1")
      val _columnIndexOfLocationAddress2: Int = getColumnIndexOrThrow(_statement,
          "location_address2")
      val _columnIndexOfLocationLongitude: Int = getColumnIndexOrThrow(_statement,
          "location_longitude")
      val _columnIndexOfLocationLatitude: Int = getColumnIndexOrThrow(_statement,
          "location_latitude")
      val _columnIndexOfLocationViewport: Int = getColumnIndexOrThrow(_statement,
          "location_viewport")
      val _collectionBreak: LongSparseArray<ArrayList<BreakTable>> =
          LongSparseArray<ArrayList<BreakTable>>()
      val _collectionTemplate: LongSparseArray<TemplateTableForEvent?> =
          LongSparseArray<TemplateTableForEvent?>()
      val _collectionCalendar: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
      val _collectionNotification: LongSparseArray<ArrayList<NotificationTable>> =
          LongSparseArray<ArrayList<NotificationTable>>()
      val _collectionOwnerUser: ArrayMap<String, OwnerUserTable?> = ArrayMap<String, OwnerUserTable?>()
      // First pass only collects the keys of the related rows.
      while (_statement.step()) {
        val _tmpKey: Long = _statement.getLong(_columnIndexOfId)
        val _orNewArrayList: ArrayList<BreakTable>? = _collectionBreak.get(_tmpKey)
        // An empty list is stored for every event id, even one with no breaks. This way the second
        // pass always finds a list and its `error(...)` cannot fire. Events without breaks get an
        // empty list, never null.
        if (_orNewArrayList != null) {
          // ok
        } else {
          val _item_1: ArrayList<BreakTable> = ArrayList<BreakTable>()
          _collectionBreak.put(_tmpKey, _item_1)
        }
        val _tmpKey_1: Long?
        if (_statement.isNull(_columnIndexOfTemplateId)) {
          _tmpKey_1 = null
        } else {
          _tmpKey_1 = _statement.getLong(_columnIndexOfTemplateId)
        }
        if (_tmpKey_1 != null) {
          if (!_collectionTemplate.containsKey(_tmpKey_1)) {
            // A null placeholder only records which template ids to fetch. An id with no matching
            // template row keeps the null, so the event gets no template.
            _collectionTemplate.put(_tmpKey_1, null)
          }
        }
        val _tmpKey_2: Long?
        if (_statement.isNull(_columnIndexOfCalendarId)) {
          _tmpKey_2 = null
        } else {
          _tmpKey_2 = _statement.getLong(_columnIndexOfCalendarId)
        }
        if (_tmpKey_2 != null) {
          if (!_collectionCalendar.containsKey(_tmpKey_2)) {
            _collectionCalendar.put(_tmpKey_2, null)
          }
        }
        val _tmpKey_3: Long = _statement.getLong(_columnIndexOfId)
        val _orNewArrayList_1: ArrayList<NotificationTable>? = _collectionNotification.get(_tmpKey_3)
        if (_orNewArrayList_1 != null) {
          // ok
        } else {
          val _item_2: ArrayList<NotificationTable> = ArrayList<NotificationTable>()
          _collectionNotification.put(_tmpKey_3, _item_2)
        }
        val _tmpKey_4: String?
        if (_statement.isNull(_columnIndexOfOwnerUserId)) {
          _tmpKey_4 = null
        } else {
          _tmpKey_4 = _statement.getText(_columnIndexOfOwnerUserId)
        }
        if (_tmpKey_4 != null) {
          // Putting the same owner id again only overwrites a null with a null, so duplicate ids
          // are fetched once.
          _collectionOwnerUser.put(_tmpKey_4, null)
        }
      }
      // Rewinds the cursor so the second pass starts again at the first row. SQLite's reset keeps
      // the bound arguments, so the same rows come back. All five relation fetches must finish
      // before that pass, because it only reads from the maps they fill.
      _statement.reset()
      __fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(_connection, _collectionBreak)
      __fetchRelationshiptemplateAsappZentalinTemplatesDataDbTemplateTableForEvent(_connection,
          _collectionTemplate)
      __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection,
          _collectionCalendar)
      __fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(_connection,
          _collectionNotification)
      __fetchRelationshipownerUserAsappZentalinSharingDataDbOwnerUserTable(_connection,
          _collectionOwnerUser)
      val _result: MutableList<EventWithRelations> = mutableListOf()
      while (_statement.step()) {
        val _item_3: EventWithRelations
        val _tmpId: Long
        _tmpId = _statement.getLong(_columnIndexOfId)
        val _tmpEventUuid: String
        _tmpEventUuid = _statement.getText(_columnIndexOfEventUuid)
        val _tmpDate: Int
        // The integer column is read as a Long and narrowed to Int to match EventTable.
        _tmpDate = _statement.getLong(_columnIndexOfDate).toInt()
        val _tmpCloudId: String?
        if (_statement.isNull(_columnIndexOfCloudId)) {
          _tmpCloudId = null
        } else {
          _tmpCloudId = _statement.getText(_columnIndexOfCloudId)
        }
        val _tmpCloudInSync: Boolean
        // Booleans are stored as integers, and any non-zero value reads as true.
        _tmpCloudInSync = _statement.getLong(_columnIndexOfCloudInSync).toInt() != 0
        val _tmpDeleted: Boolean
        _tmpDeleted = _statement.getLong(_columnIndexOfDeleted).toInt() != 0
        val _tmpLocalLastModified: Double
        _tmpLocalLastModified = _statement.getDouble(_columnIndexOfLocalLastModified)
        val _tmpCloudLastModified: Double
        _tmpCloudLastModified = _statement.getDouble(_columnIndexOfCloudLastModified)
        val _tmpNote: String?
        if (_statement.isNull(_columnIndexOfNote)) {
          _tmpNote = null
        } else {
          _tmpNote = _statement.getText(_columnIndexOfNote)
        }
        val _tmpStartTime: Double
        _tmpStartTime = _statement.getDouble(_columnIndexOfStartTime)
        val _tmpEndTime: Double
        _tmpEndTime = _statement.getDouble(_columnIndexOfEndTime)
        val _tmpEndDate: Int
        _tmpEndDate = _statement.getLong(_columnIndexOfEndDate).toInt()
        val _tmpAllDay: Boolean
        _tmpAllDay = _statement.getLong(_columnIndexOfAllDay).toInt() != 0
        val _tmp: Int
        _tmp = _statement.getLong(_columnIndexOfType).toInt()
        val _tmpType: EventType
        // The stored integer is mapped back to EventType by the shared converter.
        _tmpType = DatabaseTypeConverters.toEventType(_tmp)
        val _tmpTitle: String?
        if (_statement.isNull(_columnIndexOfTitle)) {
          _tmpTitle = null
        } else {
          _tmpTitle = _statement.getText(_columnIndexOfTitle)
        }
        val _tmpRecurrenceRule: String?
        if (_statement.isNull(_columnIndexOfRecurrenceRule)) {
          _tmpRecurrenceRule = null
        } else {
          _tmpRecurrenceRule = _statement.getText(_columnIndexOfRecurrenceRule)
        }
        val _tmpTemplateId: Long?
        if (_statement.isNull(_columnIndexOfTemplateId)) {
          _tmpTemplateId = null
        } else {
          _tmpTemplateId = _statement.getLong(_columnIndexOfTemplateId)
        }
        val _tmpCalendarId: Long?
        if (_statement.isNull(_columnIndexOfCalendarId)) {
          _tmpCalendarId = null
        } else {
          _tmpCalendarId = _statement.getLong(_columnIndexOfCalendarId)
        }
        val _tmpOwnerUserId: OwnerUserId?
        if (_statement.isNull(_columnIndexOfOwnerUserId)) {
          _tmpOwnerUserId = null
        } else {
          _tmpOwnerUserId = OwnerUserId(_statement.getText(_columnIndexOfOwnerUserId))
        }
        // The embedded location becomes null only when all five `location_` columns are null. If
        // any one of them is set, a LocationTable is built from the row.
        val _tmpLocation: LocationTable?
        if (_statement.isNull(_columnIndexOfLocationAddress1) &&
            _statement.isNull(_columnIndexOfLocationAddress2) &&
            _statement.isNull(_columnIndexOfLocationLongitude) &&
            _statement.isNull(_columnIndexOfLocationLatitude) &&
            _statement.isNull(_columnIndexOfLocationViewport)) {
          _tmpLocation = null
        } else {
          val _tmpLocationAddress1: String
          _tmpLocationAddress1 = _statement.getText(_columnIndexOfLocationAddress1)
          val _tmpLocationAddress2: String?
          if (_statement.isNull(_columnIndexOfLocationAddress2)) {
            _tmpLocationAddress2 = null
          } else {
            _tmpLocationAddress2 = _statement.getText(_columnIndexOfLocationAddress2)
          }
          val _tmpLocationLongitude: Double
          _tmpLocationLongitude = _statement.getDouble(_columnIndexOfLocationLongitude)
          val _tmpLocationLatitude: Double
          _tmpLocationLatitude = _statement.getDouble(_columnIndexOfLocationLatitude)
          val _tmpLocationViewport: Double
          _tmpLocationViewport = _statement.getDouble(_columnIndexOfLocationViewport)
          _tmpLocation = LocationTable(_tmpLocationAddress1,_tmpLocationAddress2,_tmpLocationLongitude,_tmpLocationLatitude,_tmpLocationViewport)
        }
        val _tmpEvent: EventTable
        _tmpEvent = EventTable(_tmpId,_tmpEventUuid,_tmpDate,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpLocation,_tmpNote,_tmpStartTime,_tmpEndTime,_tmpEndDate,_tmpAllDay,_tmpType,_tmpTitle,_tmpRecurrenceRule,_tmpTemplateId,_tmpCalendarId,_tmpOwnerUserId)
        val _tmpBreaksCollection: ArrayList<BreakTable>
        val _tmpKey_5: Long
        _tmpKey_5 = _statement.getLong(_columnIndexOfId)
        // This cannot be null, because the first pass stored a list under every id this statement
        // returns.
        _tmpBreaksCollection = _collectionBreak.get(_tmpKey_5) ?:
            error("Required value was null.")
        val _tmpTemplate_1: TemplateTableForEvent?
        val _tmpKey_6: Long?
        if (_statement.isNull(_columnIndexOfTemplateId)) {
          _tmpKey_6 = null
        } else {
          _tmpKey_6 = _statement.getLong(_columnIndexOfTemplateId)
        }
        if (_tmpKey_6 == null) {
          _tmpTemplate_1 = null
        } else {
          // Null when the template fetch found no row for this id.
          _tmpTemplate_1 = _collectionTemplate.get(_tmpKey_6)
        }
        val _tmpCalendar_1: CalendarTable?
        val _tmpKey_7: Long?
        if (_statement.isNull(_columnIndexOfCalendarId)) {
          _tmpKey_7 = null
        } else {
          _tmpKey_7 = _statement.getLong(_columnIndexOfCalendarId)
        }
        if (_tmpKey_7 == null) {
          _tmpCalendar_1 = null
        } else {
          _tmpCalendar_1 = _collectionCalendar.get(_tmpKey_7)
        }
        val _tmpNotificationsCollection: ArrayList<NotificationTable>
        val _tmpKey_8: Long
        _tmpKey_8 = _statement.getLong(_columnIndexOfId)
        _tmpNotificationsCollection = _collectionNotification.get(_tmpKey_8) ?:
            error("Required value was null.")
        val _tmpOwnerUser: OwnerUserTable?
        val _tmpKey_9: String?
        if (_statement.isNull(_columnIndexOfOwnerUserId)) {
          _tmpKey_9 = null
        } else {
          _tmpKey_9 = _statement.getText(_columnIndexOfOwnerUserId)
        }
        if (_tmpKey_9 == null) {
          _tmpOwnerUser = null
        } else {
          // Null when no owner user row matched the id.
          _tmpOwnerUser = _collectionOwnerUser.get(_tmpKey_9)
        }
        _item_3 =
            EventWithRelations(_tmpEvent,_tmpBreaksCollection,_tmpTemplate_1,_tmpCalendar_1,_tmpNotificationsCollection,_tmpOwnerUser)
        _result.add(_item_3)
      }
      return _result
    } finally {
      // Closing in `finally` frees the statement even when a column lookup or a converter throws.
      _statement.close()
    }
  }

  /**
   * Runs the given notification query, which takes no arguments, and maps every row.
   */
  private fun queryNotifications(_sql: String, _connection: SQLiteConnection): List<NotificationTable> {
    // The statement takes no bindings, so `_sql` must not contain placeholders. The result is read
    // in a single pass without relation loading.
    val _statement: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_statement, "id")
      val _columnIndexOfNotificationUuid: Int = getColumnIndexOrThrow(_statement, "notificationUuid")
      val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_statement, "direction")
      val _columnIndexOfOrigin: Int = getColumnIndexOrThrow(_statement, "origin")
      val _columnIndexOfOffset: Int = getColumnIndexOrThrow(_statement, "offset")
      val _columnIndexOfDate: Int = getColumnIndexOrThrow(_statement, "date")
      val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_statement, "eventId")
      val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_statement, "templateId")
      val _result: MutableList<NotificationTable> = mutableListOf()
      while (_statement.step()) {
        val _item: NotificationTable
        val _tmpId: Long
        _tmpId = _statement.getLong(_columnIndexOfId)
        val _tmpNotificationUuid: String
        _tmpNotificationUuid = _statement.getText(_columnIndexOfNotificationUuid)
        val _tmpDirection: Int
        _tmpDirection = _statement.getLong(_columnIndexOfDirection).toInt()
        val _tmpOrigin: Int
        _tmpOrigin = _statement.getLong(_columnIndexOfOrigin).toInt()
        val _tmpOffset: Double
        _tmpOffset = _statement.getDouble(_columnIndexOfOffset)
        val _tmp: Long?
        if (_statement.isNull(_columnIndexOfDate)) {
          _tmp = null
        } else {
          _tmp = _statement.getLong(_columnIndexOfDate)
        }
        val _tmpDate: Date?
        _tmpDate = DatabaseTypeConverters.timestampToDate(_tmp)
        val _tmpEventId: Long?
        if (_statement.isNull(_columnIndexOfEventId)) {
          _tmpEventId = null
        } else {
          _tmpEventId = _statement.getLong(_columnIndexOfEventId)
        }
        val _tmpTemplateId: Long?
        if (_statement.isNull(_columnIndexOfTemplateId)) {
          _tmpTemplateId = null
        } else {
          _tmpTemplateId = _statement.getLong(_columnIndexOfTemplateId)
        }
        _item =
            NotificationTable(_tmpId,_tmpNotificationUuid,_tmpDirection,_tmpOrigin,_tmpOffset,_tmpDate,_tmpEventId,_tmpTemplateId)
        _result.add(_item)
      }
      return _result
    } finally {
      // Closing in `finally` frees the statement even when mapping a row throws.
      _statement.close()
    }
  }

  private fun __fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(_connection: SQLiteConnection, _map: LongSparseArray<ArrayList<BreakTable>>): Unit {
    if (_map.isEmpty()) {
      return
    }
    // Above 999 keys, the map is split into smaller maps and this method recurses on each part.
    // One statement never binds more than 999 parameters, the long-standing SQLite default limit.
    // The `true` flag marks the values as lists.
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        __fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // One `?` is added per map key, and keys are bound from index 1 in map order. Breaks whose
    // eventId is not among the keys are never returned.
    _stringBuilder.append("SELECT `id`,`breakUuid`,`startTime`,`duration`,`isWorkTime`,`templateId`,`eventId` FROM `break` WHERE `eventId` IN (")
    val _inputSize: Int = _map.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    val _mapKeySize: Int = _map.size()
    for (i in 0 until _mapKeySize) {
      _stmt.bindLong(_argIndex, _map.keyAt(i))
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "eventId")
      // With no `eventId` column, nothing is added, and every event keeps the empty list from the
      // first pass.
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
        // A break row with a null eventId belongs to no event and is skipped.
        if (_tmpKey != null) {
          val _tmpRelation: ArrayList<BreakTable>? = _map.get(_tmpKey)
          if (_tmpRelation != null) {
            val _item_1: BreakTable
            val _tmpId: Long
            // The positions 0 to 6 follow the column order of the SELECT above. Reordering that
            // column list means renumbering every read here.
            _tmpId = _stmt.getLong(0)
            val _tmpBreakUuid: String
            _tmpBreakUuid = _stmt.getText(1)
            val _tmpStartTime: Double
            _tmpStartTime = _stmt.getDouble(2)
            val _tmpDuration: Double
            _tmpDuration = _stmt.getDouble(3)
            val _tmpIsWorkTime: Boolean
            _tmpIsWorkTime = _stmt.getLong(4).toInt() != 0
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
            _item_1 =
                BreakTable(_tmpId,_tmpBreakUuid,_tmpStartTime,_tmpDuration,_tmpIsWorkTime,_tmpTemplateId,_tmpEventId)
            _tmpRelation.add(_item_1)
          }
        }
      }
    } finally {
      // Runs on the early return for a missing `eventId` column as well.
      _stmt.close()
    }
  }

  private fun __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection: SQLiteConnection, _map: LongSparseArray<CalendarTable?>): Unit {
    if (_map.isEmpty()) {
      return
    }
    if (_map.size() > 999) {
      // The same 999-key split as for breaks. The `false` flag marks the values as single rows
      // rather than lists.
      recursiveFetchLongSparseArray(_map, false) { _tmpMap ->
        __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // Reads below use fixed positions 0 to 15 in this column order. Adding or moving a column
    // requires renumbering them.
    _stringBuilder.append("SELECT `id`,`syncStatus`,`lastSyncDate`,`name`,`type`,`color`,`ownerUserId`,`selected`,`reSyncDate`,`lastSyncSchemaVersion`,`calendarId`,`cloudId`,`cloudInSync`,`localLastModified`,`cloudLastModified`,`deleted` FROM `calendar` WHERE `id` IN (")
    val _inputSize: Int = _map.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    val _mapKeySize: Int = _map.size()
    for (i in 0 until _mapKeySize) {
      _stmt.bindLong(_argIndex, _map.keyAt(i))
      _argIndex++
    }
    try {
      // _stmt has only columns: id,syncStatus,lastSyncDate,name,type,color,ownerUserId,selected,reSyncDate,lastSyncSchemaVersion,calendarId,cloudId,cloudInSync,localLastModified,cloudLastModified,deleted
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "id")
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        // `id` is read without a null check, as a non-null Long.
        val _tmpKey: Long = _stmt.getLong(_itemKeyIndex)
        // Only ids that were requested are filled in, and the row replaces the null placeholder. A
        // requested calendar with no row keeps null, so its event gets a null calendar.
        if (_map.containsKey(_tmpKey)) {
          val _item_1: CalendarTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpSyncStatus: SyncStatus
          val _tmp: String
          _tmp = _stmt.getText(1)
          // The stored text is mapped to SyncStatus by the shared converter, whose handling of
          // unknown values decides what happens on bad data.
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
          _tmpType = DatabaseTypeConverters.toCalendarType(_tmp_1)
          val _tmpColor: String
          _tmpColor = _stmt.getText(5)
          val _tmpOwnerUserId: OwnerUserId?
          if (_stmt.isNull(6)) {
            _tmpOwnerUserId = null
          } else {
            _tmpOwnerUserId = OwnerUserId(_stmt.getText(6))
          }
          val _tmpSelected: Boolean
          _tmpSelected = _stmt.getLong(7).toInt() != 0
          val _tmpReSyncDate: String?
          if (_stmt.isNull(8)) {
            _tmpReSyncDate = null
          } else {
            _tmpReSyncDate = _stmt.getText(8)
          }
          val _tmpLastSyncSchemaVersion: Int
          _tmpLastSyncSchemaVersion = _stmt.getLong(9).toInt()
          val _tmpCalendarId: CalendarId
          _tmpCalendarId = CalendarId(_stmt.getText(10))
          val _tmpCloudId: String?
          if (_stmt.isNull(11)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(11)
          }
          val _tmpCloudInSync: Boolean
          _tmpCloudInSync = _stmt.getLong(12).toInt() != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(13)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(14)
          val _tmpDeleted: Boolean
          _tmpDeleted = _stmt.getLong(15).toInt() != 0
          _item_1 =
              CalendarTable(_tmpId,_tmpSyncStatus,_tmpLastSyncDate,_tmpName,_tmpType,_tmpColor,_tmpOwnerUserId,_tmpSelected,_tmpReSyncDate,_tmpLastSyncSchemaVersion,_tmpCalendarId,_tmpCloudId,_tmpCloudInSync,_tmpLocalLastModified,_tmpCloudLastModified,_tmpDeleted)
          _map.put(_tmpKey, _item_1)
        }
      }
    } finally {
      // Runs on the early return for a missing `id` column as well.
      _stmt.close()
    }
  }
}
