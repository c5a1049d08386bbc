package app.zentalin.event.data.db

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.RoomRawQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.common.data.room.DatabaseTypeConverters
import app.zentalin.event.domain.models.EventType
import app.zentalin.shared.data.db.BreakTable
import app.zentalin.shared.data.db.LocationTable
import app.zentalin.shared.data.db.NotificationTable
import app.zentalin.sharing.data.db.OwnerUserTable
import app.zentalin.templates.data.db.TemplateTableForEvent

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
public class EventDao_Impl : EventDao() {
  public companion object {
    /**
     * Runs a raw count query and returns the first column of the first row, or 0 when there is none.
     */
    @JvmStatic
    public fun prepareAndCount(
      sql: String,
      query: RoomRawQuery,
      connection: SQLiteConnection
    ): Int {
      val _stmt: SQLiteStatement = connection.prepare(sql)
      try {
        query.getBindingFunction().invoke(_stmt)
        // step() returning false means the query produced no row, so an empty result counts as 0.
        // The first column is read as Long and narrowed to Int.
        return if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }

    @JvmStatic
    public fun fetchTemplateRelationship(
      _internalEventDao: EventDao_Impl,
      connection: SQLiteConnection,
      _tmpMap: LongSparseArray<TemplateTableForEvent?>
    ): Unit {
      // Passes the map unchanged to the instance's template relationship loader.
      _internalEventDao.`__fetchRelationshiptemplateAsappZentalinTemplatesDataDbTemplateTableForEvent`(connection,
          _tmpMap)
    }

    /**
     * Runs the given event query and loads the breaks, template, calendar, notifications and
     * owner user of every event.
     */
    @JvmStatic
    public fun queryEventsWithRelations(
      sql: String,
      fromDate: Int,
      toDate: Int,
      type: Int,
      pageSize: Int,
      _internalEventDao: EventDao_Impl,
      connection: SQLiteConnection
    ): List<EventWithRelations> {
      // Runs the query in two passes over one statement. The first pass collects relation keys,
      // then the relations are loaded, then the second pass builds the results.
      val _stmt: SQLiteStatement = connection.prepare(sql)
      try {
        // Placeholders are bound as fromDate, toDate, type, pageSize, toDate, fromDate, pageSize,
        // toDate, so the SQL must use its eight parameters in exactly this sequence. For example,
        // fromDate 100, toDate 200, type 1 and pageSize 50 bind 100, 200, 1, 50, 200, 100, 50,
        // 200.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, fromDate.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, toDate.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, type.toLong())
        _argIndex = 4
        _stmt.bindLong(_argIndex, pageSize.toLong())
        _argIndex = 5
        _stmt.bindLong(_argIndex, toDate.toLong())
        _argIndex = 6
        _stmt.bindLong(_argIndex, fromDate.toLong())
        _argIndex = 7
        _stmt.bindLong(_argIndex, pageSize.toLong())
        _argIndex = 8
        _stmt.bindLong(_argIndex, toDate.toLong())
        // Column positions are looked up by name once, before any row is read.
        // getColumnIndexOrThrow throws if the query does not return a column, so the SQL must
        // select every one of these, including all five location_ columns.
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
        val _columnIndexOfLocationAddress1: Int = getColumnIndexOrThrow(_stmt, "location_address1")
        val _columnIndexOfLocationAddress2: Int = getColumnIndexOrThrow(_stmt, "location_address2")
        val _columnIndexOfLocationLongitude: Int = getColumnIndexOrThrow(_stmt, "location_longitude")
        val _columnIndexOfLocationLatitude: Int = getColumnIndexOrThrow(_stmt, "location_latitude")
        val _columnIndexOfLocationViewport: Int = getColumnIndexOrThrow(_stmt, "location_viewport")
        // These maps are filled with keys only during the first pass. Their values are supplied by
        // the relationship loaders before the second pass reads them.
        val _collectionBreak: LongSparseArray<MutableList<Any>> = LongSparseArray()
        val _collectionTemplate: LongSparseArray<TemplateTableForEvent?> = LongSparseArray()
        val _collectionCalendar: LongSparseArray<CalendarTable?> = LongSparseArray()
        val _collectionNotification: LongSparseArray<MutableList<Any>> = LongSparseArray()
        val _collectionOwnerUser: ArrayMap<String, OwnerUserTable?> = ArrayMap()
        // First pass: only the event id and the three foreign key columns are read here.
        while (_stmt.step()) {
          val _tmpKey: Long
          _tmpKey = _stmt.getLong(_columnIndexOfId)
          // Each event id is seeded with an empty list. An event without breaks then still gets an
          // empty list, and the checkNotNull in the second pass cannot fail for any id seen here.
          if (!_collectionBreak.containsKey(_tmpKey)) {
            _collectionBreak.put(_tmpKey, mutableListOf<Any>())
          }
          val _tmpKey_1: Long?
          if (_stmt.isNull(_columnIndexOfTemplateId)) {
            _tmpKey_1 = null
          } else {
            _tmpKey_1 = _stmt.getLong(_columnIndexOfTemplateId)
          }
          if (_tmpKey_1 != null) {
            // A null placeholder marks the key for loading. Repeated template ids overwrite the
            // same entry, so each distinct id is requested once.
            _collectionTemplate.put(_tmpKey_1, null)
          }
          val _tmpKey_2: Long?
          if (_stmt.isNull(_columnIndexOfCalendarId)) {
            _tmpKey_2 = null
          } else {
            _tmpKey_2 = _stmt.getLong(_columnIndexOfCalendarId)
          }
          if (_tmpKey_2 != null) {
            // Rows with a NULL calendarId add no key and end up with a null calendar.
            _collectionCalendar.put(_tmpKey_2, null)
          }
          val _tmpKey_3: Long
          _tmpKey_3 = _stmt.getLong(_columnIndexOfId)
          if (!_collectionNotification.containsKey(_tmpKey_3)) {
            // Seeded the same way as breaks, so an event without notifications gets an empty list.
            _collectionNotification.put(_tmpKey_3, mutableListOf<Any>())
          }
          val _tmpKey_4: String?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmpKey_4 = null
          } else {
            _tmpKey_4 = _stmt.getText(_columnIndexOfOwnerUserId)
          }
          if (_tmpKey_4 != null) {
            // Owner users are keyed by the raw ownerUserId text, not by the OwnerUserId wrapper.
            _collectionOwnerUser[_tmpKey_4] = null
          }
        }
        // Rewinds the statement so the same query can run again. SQLite keeps bound values across
        // a reset, so the second pass sees the same eight arguments.
        _stmt.reset()
        // All five relation loads run between the two passes, so every map is complete before any
        // EventWithRelations is built.
        _internalEventDao.`__fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable`(connection,
            _collectionBreak)
        _internalEventDao.`__fetchRelationshiptemplateAsappZentalinTemplatesDataDbTemplateTableForEvent`(connection,
            _collectionTemplate)
        _internalEventDao.`__fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable`(connection,
            _collectionCalendar)
        _internalEventDao.`__fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable`(connection,
            _collectionNotification)
        _internalEventDao.`__fetchRelationshipownerUserAsappZentalinSharingDataDbOwnerUserTable`(connection,
            _collectionOwnerUser)
        val _result: MutableList<EventWithRelations> = mutableListOf<EventWithRelations>()
        // Second pass: each row becomes an EventTable joined with its relations, in the row order
        // of the query.
        while (_stmt.step()) {
          val _item: EventWithRelations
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
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          // Booleans are stored as integers, and any nonzero value reads as true.
          _tmpCloudInSync = _tmp != 0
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
          // The stored integer is mapped to an EventType by the shared type converter.
          _tmpType = DatabaseTypeConverters.toEventType(_tmp_3)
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
          // The location is null only when all five location columns are NULL. If any one of them
          // holds a value, a LocationTable is built.
          val _tmpLocation: LocationTable?
          if (_stmt.isNull(_columnIndexOfLocationAddress1) &&
              _stmt.isNull(_columnIndexOfLocationAddress2) &&
              _stmt.isNull(_columnIndexOfLocationLongitude) &&
              _stmt.isNull(_columnIndexOfLocationLatitude) &&
              _stmt.isNull(_columnIndexOfLocationViewport)) {
            _tmpLocation = null
          } else {
            val _tmpAddress1: String
            // address1 is read as non-null text, unlike address2, which keeps NULL as null.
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
            _tmpLocation = LocationTable(address1
              =_tmpAddress1,address2
              =_tmpAddress2,longitude
              =_tmpLongitude,latitude
              =_tmpLatitude,viewport
              =_tmpViewport)
          }
          _tmpEvent = EventTable(id
            =_tmpId,eventUuid
            =_tmpEventUuid,date
            =_tmpDate,cloudId
            =_tmpCloudId,cloudInSync
            =_tmpCloudInSync,deleted
            =_tmpDeleted,localLastModified
            =_tmpLocalLastModified,cloudLastModified
            =_tmpCloudLastModified,location= _tmpLocation,note
            =_tmpNote,startTime
            =_tmpStartTime,endTime
            =_tmpEndTime,endDate
            =_tmpEndDate,allDay
            =_tmpAllDay,type
            =_tmpType,title
            =_tmpTitle,recurrenceRule
            =_tmpRecurrenceRule,templateId
            =_tmpTemplateId,calendarId
            =_tmpCalendarId,ownerUserId
            =_tmpOwnerUserId)
          val _tmpBreakCollection: MutableList<BreakTable>
          val _tmpKey_5: Long
          _tmpKey_5 = _stmt.getLong(_columnIndexOfId)
          // checkNotNull throws IllegalStateException for an id not seen in the first pass. The
          // list was created as MutableList<Any>, so this cast to MutableList<BreakTable> is
          // unchecked and does not verify the elements.
          _tmpBreakCollection = checkNotNull(_collectionBreak.get(_tmpKey_5)) as MutableList<BreakTable>
          val _tmpTemplateCollection: TemplateTableForEvent?
          val _tmpKey_6: Long?
          if (_stmt.isNull(_columnIndexOfTemplateId)) {
            _tmpKey_6 = null
          } else {
            _tmpKey_6 = _stmt.getLong(_columnIndexOfTemplateId)
          }
          if (_tmpKey_6 != null) {
            // A template id whose map value is still null yields a null template, the same as a
            // NULL templateId.
            _tmpTemplateCollection = _collectionTemplate.get(_tmpKey_6)
          } else {
            _tmpTemplateCollection = null
          }
          val _tmpCalendarCollection: CalendarTable?
          val _tmpKey_7: Long?
          if (_stmt.isNull(_columnIndexOfCalendarId)) {
            _tmpKey_7 = null
          } else {
            _tmpKey_7 = _stmt.getLong(_columnIndexOfCalendarId)
          }
          if (_tmpKey_7 != null) {
            // A calendar id whose map value is still null yields a null calendar.
            _tmpCalendarCollection = _collectionCalendar.get(_tmpKey_7)
          } else {
            _tmpCalendarCollection = null
          }
          val _tmpNotificationCollection: MutableList<NotificationTable>
          val _tmpKey_8: Long
          _tmpKey_8 = _stmt.getLong(_columnIndexOfId)
          // Same rule as breaks: the list must have been seeded in the first pass, and the cast is
          // unchecked.
          _tmpNotificationCollection = checkNotNull(_collectionNotification.get(_tmpKey_8)) as
              MutableList<NotificationTable>
          val _tmpOwnerUserCollection: OwnerUserTable?
          val _tmpKey_9: String?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmpKey_9 = null
          } else {
            _tmpKey_9 = _stmt.getText(_columnIndexOfOwnerUserId)
          }
          if (_tmpKey_9 != null) {
            // Looked up by the same raw text used as the key in the first pass.
            _tmpOwnerUserCollection = _collectionOwnerUser[_tmpKey_9]
          } else {
            _tmpOwnerUserCollection = null
          }
          _item =
              EventWithRelations(event=_tmpEvent,breaks=_tmpBreakCollection,template=_tmpTemplateCollection,calendar=_tmpCalendarCollection,notifications=_tmpNotificationCollection,ownerUser=_tmpOwnerUserCollection)
          _result.add(_item)
        }
        return _result
      } finally {
        _stmt.close()
      }
    }

    /**
     * Passes the map unchanged to the instance's owner user relationship loader.
     */
    @JvmStatic
    public fun fetchOwnerUserRelationship(
      _internalEventDao: EventDao_Impl,
      connection: SQLiteConnection,
      _tmpMap: ArrayMap<String, OwnerUserTable?>
    ): Unit {
      _internalEventDao.`__fetchRelationshipownerUserAsappZentalinSharingDataDbOwnerUserTable`(connection,
          _tmpMap)
    }

    /**
     * Binds id to the first placeholder and text to the second, then runs the statement once.
     */
    @JvmStatic
    public fun updateIdAndText(
      sql: String,
      id: Long,
      text: String,
      connection: SQLiteConnection
    ): Unit {
      val _stmt: SQLiteStatement = connection.prepare(sql)
      try {
        _stmt.bindLong(1, id)
        _stmt.bindText(2, text)
        // One step executes the statement, and any row it returns is ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }

    @JvmStatic
    public fun updateByDoublesAndIds(
      sql: String,
      time: Double,
      lastModified: Double,
      ids: List<Long>,
      connection: SQLiteConnection
    ): Unit {
      // The SQL must contain exactly 2 + ids.size placeholders. For example, three ids bind
      // positions 1 to 5. With an empty list, only the two doubles are bound.
      val _stmt: SQLiteStatement = connection.prepare(sql)
      try {
        _stmt.bindDouble(1, time)
        _stmt.bindDouble(2, lastModified)
        // The ids fill the IN list that follows the two double arguments
        var _argIndex: Int = 3
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }

    /**
     * Binds one placeholder per cloudId, in list order starting at 1. An empty list binds nothing,
     * so the SQL must hold as many placeholders as there are ids.
     */
    @JvmStatic
    public fun queryTextsIn(
      sql: String,
      cloudIds: List<String>,
      connection: SQLiteConnection
    ): List<String> {
      val _stmt: SQLiteStatement = connection.prepare(sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in cloudIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _result: MutableList<String> = mutableListOf<String>()
        // Only the first column of each row is collected, one string per row.
        while (_stmt.step()) {
          _result.add(_stmt.getText(0))
        }
        return _result
      } finally {
        _stmt.close()
      }
    }

    /**
     * The SQL must hold 1 + ids.size placeholders. With an empty list, only the flag is bound.
     */
    @JvmStatic
    public fun updateFlagAndIds(
      sql: String,
      flag: Boolean,
      ids: List<Long>,
      connection: SQLiteConnection
    ): Unit {
      val _stmt: SQLiteStatement = connection.prepare(sql)
      try {
        // The Boolean is stored as 1 for true and 0 for false.
        _stmt.bindLong(1, if (flag) 1L else 0L)
        // The ids follow the flag, so binding starts at position 2.
        var _argIndex: Int = 2
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }

    /**
     * Binds a single id and maps every returned row to a plain EventTable. No related breaks,
     * template, calendar, notifications or owner user are loaded here.
     */
    @JvmStatic
    public fun queryEventTablesById(
      sql: String,
      id: Long,
      connection: SQLiteConnection
    ): List<EventTable> {
      val _stmt: SQLiteStatement = connection.prepare(sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // Same column contract as the relation query: every listed column must be present in the
        // result, or lookup throws before any row is read.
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
        val _columnIndexOfLocationAddress1: Int = getColumnIndexOrThrow(_stmt, "location_address1")
        val _columnIndexOfLocationAddress2: Int = getColumnIndexOrThrow(_stmt, "location_address2")
        val _columnIndexOfLocationLongitude: Int = getColumnIndexOrThrow(_stmt, "location_longitude")
        val _columnIndexOfLocationLatitude: Int = getColumnIndexOrThrow(_stmt, "location_latitude")
        val _columnIndexOfLocationViewport: Int = getColumnIndexOrThrow(_stmt, "location_viewport")
        val _result: MutableList<EventTable> = mutableListOf<EventTable>()
        while (_stmt.step()) {
          val _item: EventTable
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
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          // Nonzero integers read as true, the same as in the relation query.
          _tmpCloudInSync = _tmp != 0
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
          _tmpType = DatabaseTypeConverters.toEventType(_tmp_3)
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
          // As in the relation query, the location is null only when all five location columns are
          // NULL.
          val _tmpLocation: LocationTable?
          if (_stmt.isNull(_columnIndexOfLocationAddress1) &&
              _stmt.isNull(_columnIndexOfLocationAddress2) &&
              _stmt.isNull(_columnIndexOfLocationLongitude) &&
              _stmt.isNull(_columnIndexOfLocationLatitude) &&
              _stmt.isNull(_columnIndexOfLocationViewport)) {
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
            _tmpLocation = LocationTable(address1
              =_tmpAddress1,address2
              =_tmpAddress2,longitude
              =_tmpLongitude,latitude
              =_tmpLatitude,viewport
              =_tmpViewport)
          }
          _item = EventTable(id
            =_tmpId,eventUuid
            =_tmpEventUuid,date
            =_tmpDate,cloudId
            =_tmpCloudId,cloudInSync
            =_tmpCloudInSync,deleted
            =_tmpDeleted,localLastModified
            =_tmpLocalLastModified,cloudLastModified
            =_tmpCloudLastModified,location= _tmpLocation,note
            =_tmpNote,startTime
            =_tmpStartTime,endTime
            =_tmpEndTime,endDate
            =_tmpEndDate,allDay
            =_tmpAllDay,type
            =_tmpType,title
            =_tmpTitle,recurrenceRule
            =_tmpRecurrenceRule,templateId
            =_tmpTemplateId,calendarId
            =_tmpCalendarId,ownerUserId
            =_tmpOwnerUserId)
          _result.add(_item)
        }
        return _result
      } finally {
        _stmt.close()
      }
    }

    /**
     * Passes the map unchanged to the instance's notification relationship loader.
     */
    @JvmStatic
    public fun fetchNotificationRelationship(
      _internalEventDao: EventDao_Impl,
      connection: SQLiteConnection,
      _tmpMap: LongSparseArray<MutableList<Any>>
    ): Unit {
      _internalEventDao.`__fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable`(connection,
          _tmpMap)
    }
  }
}
