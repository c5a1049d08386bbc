package app.zentalin.event.data.db

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.common.data.room.DatabaseTypeConverters
import app.zentalin.event.domain.models.EventType
import app.zentalin.shared.data.db.BreakTable
import app.zentalin.shared.data.db.LocationTable
import app.zentalin.shared.data.db.NotificationTable
import app.zentalin.sharing.data.db.OwnerUserTable
import app.zentalin.templates.data.db.TemplateTableForEvent

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "KotlinRedundantDiagnosticSuppress"])
public class EventDao_Impl : EventDao() {
  /**
   * This must be assigned before any delete runs. Reading a lateinit property before assignment
   * throws UninitializedPropertyAccessException.
   */
  private lateinit var __deleteAdapterOfEventTable: EntityDeleteOrUpdateAdapter<EventTable>

  /**
   * This must be assigned before any notification update runs. Reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var __updateAdapterOfNotificationTable: EntityDeleteOrUpdateAdapter<NotificationTable>

  public companion object {
    // Runs sql on connection and maps each row to an EventTable. Returns an empty list when no row
    // matches.
    internal fun queryEventTables(
      sql: String,
      ids: List<String>,
      start: Int,
      filter: String?,
      connection: SQLiteConnection,
    ): List<EventTable> {
      val statement = connection.prepare(sql)
      try {
        var _argIndex = 1
        for (_item: String in ids) {
          statement.bindText(_argIndex, _item)
          _argIndex++
        }
        // The ids fill placeholders 1 through ids.size, so start must equal ids.size for the
        // filter to land right after them. With three ids, the ids fill 1 to 3 and the filter
        // fills 4 and 5.
        _argIndex = start + 1
        val _tmpFilter: String? = filter
        if (_tmpFilter == null) {
          statement.bindNull(_argIndex)
        } else {
          statement.bindText(_argIndex, _tmpFilter)
        }
        // The same filter value fills a second placeholder. A null filter binds SQL NULL to both.
        _argIndex = start + 2
        val _tmpFilter_1: String? = filter
        if (_tmpFilter_1 == null) {
          statement.bindNull(_argIndex)
        } else {
          statement.bindText(_argIndex, _tmpFilter_1)
        }
        // Column positions are resolved by name once, before stepping. The lookup throws if the
        // result lacks any of these columns.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
        val _columnIndexOfEventUuid: Int = getColumnIndexOrThrow(statement, "eventUuid")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(statement, "date")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(statement, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(statement, "cloudInSync")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(statement, "deleted")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(statement,
            "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(statement,
            "cloudLastModified")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(statement, "note")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(statement, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(statement, "endTime")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(statement, "endDate")
        val _columnIndexOfAllDay: Int = getColumnIndexOrThrow(statement, "allDay")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(statement, "type")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(statement, "title")
        val _columnIndexOfRecurrenceRule: Int = getColumnIndexOrThrow(statement, "recurrenceRule")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(statement, "templateId")
        val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(statement, "calendarId")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(statement, "ownerUserId")
        val _columnIndexOfAddress1: Int = getColumnIndexOrThrow(statement, "location_address1")
        val _columnIndexOfAddress2: Int = getColumnIndexOrThrow(statement, "location_address2")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(statement, "location_longitude")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(statement, "location_latitude")
        val _columnIndexOfViewport: Int = getColumnIndexOrThrow(statement, "location_viewport")
        val _result: MutableList<EventTable> = mutableListOf()
        while (statement.step()) {
          val _tmpId: Long
          _tmpId = statement.getLong(_columnIndexOfId)
          val _tmpEventUuid: String
          _tmpEventUuid = statement.getText(_columnIndexOfEventUuid)
          val _tmpDate: Int
          _tmpDate = statement.getLong(_columnIndexOfDate).toInt()
          val _tmpCloudId: String?
          if (statement.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = statement.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          // The flag is stored as an integer, and any nonzero value reads as true.
          val _tmp_1: Int
          _tmp_1 = statement.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp_1 != 0
          val _tmpDeleted: Boolean
          val _tmp_2: Int
          _tmp_2 = statement.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_2 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = statement.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = statement.getDouble(_columnIndexOfCloudLastModified)
          val _tmpNote: String?
          if (statement.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = statement.getText(_columnIndexOfNote)
          }
          val _tmpStartTime: Double
          _tmpStartTime = statement.getDouble(_columnIndexOfStartTime)
          val _tmpEndTime: Double
          _tmpEndTime = statement.getDouble(_columnIndexOfEndTime)
          val _tmpEndDate: Int
          _tmpEndDate = statement.getLong(_columnIndexOfEndDate).toInt()
          val _tmpAllDay: Boolean
          val _tmp_8: Int
          _tmp_8 = statement.getLong(_columnIndexOfAllDay).toInt()
          _tmpAllDay = _tmp_8 != 0
          val _tmpType: EventType
          val _tmp_9: Int
          // The stored integer is turned into an EventType through DatabaseTypeConverters.
          _tmp_9 = statement.getLong(_columnIndexOfType).toInt()
          _tmpType = DatabaseTypeConverters.toEventType(_tmp_9)
          val _tmpTitle: String?
          if (statement.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = statement.getText(_columnIndexOfTitle)
          }
          val _tmpRecurrenceRule: String?
          if (statement.isNull(_columnIndexOfRecurrenceRule)) {
            _tmpRecurrenceRule = null
          } else {
            _tmpRecurrenceRule = statement.getText(_columnIndexOfRecurrenceRule)
          }
          val _tmpTemplateId: Long?
          if (statement.isNull(_columnIndexOfTemplateId)) {
            _tmpTemplateId = null
          } else {
            _tmpTemplateId = statement.getLong(_columnIndexOfTemplateId)
          }
          val _tmpCalendarId: Long?
          if (statement.isNull(_columnIndexOfCalendarId)) {
            _tmpCalendarId = null
          } else {
            _tmpCalendarId = statement.getLong(_columnIndexOfCalendarId)
          }
          val _tmpOwnerUserId: OwnerUserId?
          if (statement.isNull(_columnIndexOfOwnerUserId)) {
            _tmpOwnerUserId = null
          } else {
            // The owner id is wrapped in OwnerUserId only when the column is non-null. A NULL
            // column leaves the field null.
            _tmpOwnerUserId = OwnerUserId(statement.getText(_columnIndexOfOwnerUserId))
          }
          // The location is null only when all five location columns are null. Any single non-null
          // column produces a LocationTable.
          val _tmpLocation: LocationTable?
          if (
            statement.isNull(_columnIndexOfAddress1) &&
                statement.isNull(_columnIndexOfAddress2) &&
                statement.isNull(_columnIndexOfLongitude) &&
                statement.isNull(_columnIndexOfLatitude) &&
                statement.isNull(_columnIndexOfViewport)
          ) {
            _tmpLocation = null
          } else {
            val _tmpAddress1: String
            _tmpAddress1 = statement.getText(_columnIndexOfAddress1)
            val _tmpAddress2: String?
            if (statement.isNull(_columnIndexOfAddress2)) {
              _tmpAddress2 = null
            } else {
              _tmpAddress2 = statement.getText(_columnIndexOfAddress2)
            }
            val _tmpLongitude: Double
            _tmpLongitude = statement.getDouble(_columnIndexOfLongitude)
            val _tmpLatitude: Double
            _tmpLatitude = statement.getDouble(_columnIndexOfLatitude)
            val _tmpViewport: Double
            _tmpViewport = statement.getDouble(_columnIndexOfViewport)
            _tmpLocation =
                LocationTable(_tmpAddress1, _tmpAddress2, _tmpLongitude, _tmpLatitude, _tmpViewport)
          }
          // The arguments are positional, so their order must follow the EventTable constructor.
          // The location goes ninth, between cloudLastModified and note.
          _result.add(EventTable(_tmpId, _tmpEventUuid, _tmpDate, _tmpCloudId, _tmpCloudInSync,
              _tmpDeleted, _tmpLocalLastModified, _tmpCloudLastModified, _tmpLocation, _tmpNote,
              _tmpStartTime, _tmpEndTime, _tmpEndDate, _tmpAllDay, _tmpType, _tmpTitle,
              _tmpRecurrenceRule, _tmpTemplateId, _tmpCalendarId, _tmpOwnerUserId))
        }
        return _result
      } finally {
        // The statement is closed in finally, so it is released even when binding, a column lookup
        // or a row conversion throws.
        statement.close()
      }
    }

    internal fun deleteEventTables(
      __dao: EventDao_Impl,
      entity: List<EventTable>,
      connection: SQLiteConnection,
    ) {
      // Deletes every entity in the list through the adapter, on the caller's connection.
      __dao.__deleteAdapterOfEventTable.handleMultiple(connection, entity)
    }

    internal fun updateNotificationTables(
      __dao: EventDao_Impl,
      input: List<NotificationTable>,
      connection: SQLiteConnection,
    ) {
      // Updates every notification in the list through the adapter, on the caller's connection.
      __dao.__updateAdapterOfNotificationTable.handleMultiple(connection, input)
    }

    internal fun queryLongId(
      sql: String,
      eventUuid: String,
      templateUuid: String?,
      connection: SQLiteConnection,
    ): Long? {
      val statement = connection.prepare(sql)
      try {
        var _argIndex = 1
        statement.bindText(_argIndex, eventUuid)
        _argIndex = 2
        // templateUuid fills placeholders 2 and 3, after eventUuid at 1. A null templateUuid binds
        // SQL NULL to both.
        val _tmpTemplateUuid: String? = templateUuid
        if (_tmpTemplateUuid == null) {
          statement.bindNull(_argIndex)
        } else {
          statement.bindText(_argIndex, _tmpTemplateUuid)
        }
        _argIndex = 3
        val _tmpTemplateUuid_1: String? = templateUuid
        if (_tmpTemplateUuid_1 == null) {
          statement.bindNull(_argIndex)
        } else {
          statement.bindText(_argIndex, _tmpTemplateUuid_1)
        }
        // Only the first row is read. Null is returned both when no row matches and when that
        // row's first column is NULL, and callers cannot tell the two apart.
        val _result: Long?
        if (statement.step()) {
          val _tmp: Long?
          if (statement.isNull(0)) {
            _tmp = null
          } else {
            _tmp = statement.getLong(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        return _result
      } finally {
        // The statement is closed even if binding or reading throws.
        statement.close()
      }
    }

    // Loads events together with their breaks, template, calendar, notifications and owner user,
    // using two passes over one statement. Each relationship fetch receives the keys of all rows
    // at once, not one event at a time.
    internal fun queryEventsWithRelations(
      sql: String,
      start: Int,
      end: Int,
      end2: Int,
      __dao: EventDao_Impl,
      connection: SQLiteConnection,
    ): List<EventWithRelations> {
      val statement = connection.prepare(sql)
      try {
        var _argIndex = 1
        // start, end and end2 fill placeholders 1, 2 and 3 in that order, so the parameter order
        // must match the placeholders in sql.
        statement.bindLong(_argIndex, start.toLong())
        _argIndex = 2
        statement.bindLong(_argIndex, end.toLong())
        _argIndex = 3
        statement.bindLong(_argIndex, end2.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
        val _columnIndexOfEventUuid: Int = getColumnIndexOrThrow(statement, "eventUuid")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(statement, "date")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(statement, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(statement, "cloudInSync")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(statement, "deleted")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(statement,
            "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(statement,
            "cloudLastModified")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(statement, "note")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(statement, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(statement, "endTime")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(statement, "endDate")
        val _columnIndexOfAllDay: Int = getColumnIndexOrThrow(statement, "allDay")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(statement, "type")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(statement, "title")
        val _columnIndexOfRecurrenceRule: Int = getColumnIndexOrThrow(statement, "recurrenceRule")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(statement, "templateId")
        val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(statement, "calendarId")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(statement, "ownerUserId")
        val _columnIndexOfAddress1: Int = getColumnIndexOrThrow(statement, "location_address1")
        val _columnIndexOfAddress2: Int = getColumnIndexOrThrow(statement, "location_address2")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(statement, "location_longitude")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(statement, "location_latitude")
        val _columnIndexOfViewport: Int = getColumnIndexOrThrow(statement, "location_viewport")
        val _collectionbreaks: LongSparseArray<ArrayList<BreakTable>?> = LongSparseArray()
        val _collectiontemplate: LongSparseArray<TemplateTableForEvent?> = LongSparseArray()
        val _collectioncalendar: LongSparseArray<CalendarTable?> = LongSparseArray()
        val _collectionnotifications: LongSparseArray<ArrayList<NotificationTable>?> = LongSparseArray()
        val _collectionownerUser: ArrayMap<String, OwnerUserTable?> = ArrayMap()
        // First pass collects the relation keys, the second pass builds the results.
        while (statement.step()) {
          // The event id keys both the breaks map and the notifications map.
          val _tmpKey_4: Long
          _tmpKey_4 = statement.getLong(_columnIndexOfId)
          // Every event id gets an empty list up front, so the checkNotNull in the second pass
          // holds even for an event with no breaks. The containsKey check keeps a single list per
          // id when the same id appears in more than one row.
          if (!_collectionbreaks.containsKey(_tmpKey_4)) {
            _collectionbreaks.put(_tmpKey_4, ArrayList())
          }
          val _tmpKey_5: Long?
          if (statement.isNull(_columnIndexOfTemplateId)) {
            _tmpKey_5 = null
          } else {
            _tmpKey_5 = statement.getLong(_columnIndexOfTemplateId)
          }
          if (_tmpKey_5 != null) {
            // The null value only reserves the key. The fetch fills it in, and a key with no
            // matching template row stays null.
            _collectiontemplate.put(_tmpKey_5, null)
          }
          val _tmpKey_6: Long?
          if (statement.isNull(_columnIndexOfCalendarId)) {
            _tmpKey_6 = null
          } else {
            _tmpKey_6 = statement.getLong(_columnIndexOfCalendarId)
          }
          if (_tmpKey_6 != null) {
            _collectioncalendar.put(_tmpKey_6, null)
          }
          val _tmpKey_7: Long
          _tmpKey_7 = statement.getLong(_columnIndexOfId)
          // This follows the same scheme as the breaks map: an empty list per event id, so the
          // lookup in the second pass never sees null.
          if (!_collectionnotifications.containsKey(_tmpKey_7)) {
            _collectionnotifications.put(_tmpKey_7, ArrayList())
          }
          val _tmpKey_8: String?
          if (statement.isNull(_columnIndexOfOwnerUserId)) {
            _tmpKey_8 = null
          } else {
            _tmpKey_8 = statement.getText(_columnIndexOfOwnerUserId)
          }
          if (_tmpKey_8 != null) {
            // Owner users are keyed by their text id, so this map is an ArrayMap rather than a
            // LongSparseArray.
            _collectionownerUser.put(_tmpKey_8, null)
          }
        }
        // reset rewinds the statement so the second loop reads the same rows again. SQLite keeps
        // the bound start, end and end2 values across a reset, so nothing is rebound.
        statement.reset()
        // The related rows must be loaded between the two passes. The first pass has only
        // collected keys, and the second pass reads the filled maps.
        __dao.__fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(connection,
            _collectionbreaks)
        __dao.__fetchRelationshiptemplateAsappZentalinTemplatesDataDbTemplateTableForEvent(connection,
            _collectiontemplate)
        __dao.__fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(connection,
            _collectioncalendar)
        __dao.__fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(connection,
            _collectionnotifications)
        __dao.__fetchRelationshipownerUserAsappZentalinSharingDataDbOwnerUserTable(connection,
            _collectionownerUser)
        val _result: MutableList<EventWithRelations> = mutableListOf()
        while (statement.step()) {
          val _item: EventTable
          val _tmpId: Long
          _tmpId = statement.getLong(_columnIndexOfId)
          val _tmpEventUuid: String
          _tmpEventUuid = statement.getText(_columnIndexOfEventUuid)
          val _tmpDate: Int
          _tmpDate = statement.getLong(_columnIndexOfDate).toInt()
          val _tmpCloudId: String?
          if (statement.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = statement.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          val _tmp_1: Int
          _tmp_1 = statement.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp_1 != 0
          val _tmpDeleted: Boolean
          val _tmp_2: Int
          _tmp_2 = statement.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_2 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = statement.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = statement.getDouble(_columnIndexOfCloudLastModified)
          val _tmpNote: String?
          if (statement.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = statement.getText(_columnIndexOfNote)
          }
          val _tmpStartTime: Double
          _tmpStartTime = statement.getDouble(_columnIndexOfStartTime)
          val _tmpEndTime: Double
          _tmpEndTime = statement.getDouble(_columnIndexOfEndTime)
          val _tmpEndDate: Int
          _tmpEndDate = statement.getLong(_columnIndexOfEndDate).toInt()
          val _tmpAllDay: Boolean
          val _tmp_8: Int
          _tmp_8 = statement.getLong(_columnIndexOfAllDay).toInt()
          _tmpAllDay = _tmp_8 != 0
          val _tmpType: EventType
          val _tmp_9: Int
          _tmp_9 = statement.getLong(_columnIndexOfType).toInt()
          _tmpType = DatabaseTypeConverters.toEventType(_tmp_9)
          val _tmpTitle: String?
          if (statement.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = statement.getText(_columnIndexOfTitle)
          }
          val _tmpRecurrenceRule: String?
          if (statement.isNull(_columnIndexOfRecurrenceRule)) {
            _tmpRecurrenceRule = null
          } else {
            _tmpRecurrenceRule = statement.getText(_columnIndexOfRecurrenceRule)
          }
          val _tmpTemplateId: Long?
          if (statement.isNull(_columnIndexOfTemplateId)) {
            _tmpTemplateId = null
          } else {
            _tmpTemplateId = statement.getLong(_columnIndexOfTemplateId)
          }
          val _tmpCalendarId: Long?
          if (statement.isNull(_columnIndexOfCalendarId)) {
            _tmpCalendarId = null
          } else {
            _tmpCalendarId = statement.getLong(_columnIndexOfCalendarId)
          }
          val _tmpOwnerUserId: OwnerUserId?
          if (statement.isNull(_columnIndexOfOwnerUserId)) {
            _tmpOwnerUserId = null
          } else {
            _tmpOwnerUserId = OwnerUserId(statement.getText(_columnIndexOfOwnerUserId))
          }
          val _tmpLocation: LocationTable?
          if (
            statement.isNull(_columnIndexOfAddress1) &&
                statement.isNull(_columnIndexOfAddress2) &&
                statement.isNull(_columnIndexOfLongitude) &&
                statement.isNull(_columnIndexOfLatitude) &&
                statement.isNull(_columnIndexOfViewport)
          ) {
            _tmpLocation = null
          } else {
            val _tmpAddress1: String
            _tmpAddress1 = statement.getText(_columnIndexOfAddress1)
            val _tmpAddress2: String?
            if (statement.isNull(_columnIndexOfAddress2)) {
              _tmpAddress2 = null
            } else {
              _tmpAddress2 = statement.getText(_columnIndexOfAddress2)
            }
            val _tmpLongitude: Double
            _tmpLongitude = statement.getDouble(_columnIndexOfLongitude)
            val _tmpLatitude: Double
            _tmpLatitude = statement.getDouble(_columnIndexOfLatitude)
            val _tmpViewport: Double
            _tmpViewport = statement.getDouble(_columnIndexOfViewport)
            _tmpLocation =
                LocationTable(_tmpAddress1, _tmpAddress2, _tmpLongitude, _tmpLatitude, _tmpViewport)
          }
          _item = EventTable(_tmpId, _tmpEventUuid, _tmpDate, _tmpCloudId, _tmpCloudInSync,
              _tmpDeleted, _tmpLocalLastModified, _tmpCloudLastModified, _tmpLocation, _tmpNote,
              _tmpStartTime, _tmpEndTime, _tmpEndDate, _tmpAllDay, _tmpType, _tmpTitle,
              _tmpRecurrenceRule, _tmpTemplateId, _tmpCalendarId, _tmpOwnerUserId)
          val _tmpBreaksCollection: List<BreakTable>
          val _tmpKey_9: Long
          _tmpKey_9 = statement.getLong(_columnIndexOfId)
          // This cannot fail for a row seen in the first pass, because that pass put a list under
          // every id.
          _tmpBreaksCollection = checkNotNull(_collectionbreaks[_tmpKey_9])
          val _tmpTemplate: TemplateTableForEvent?
          val _tmpKey_10: Long?
          if (statement.isNull(_columnIndexOfTemplateId)) {
            _tmpKey_10 = null
          } else {
            _tmpKey_10 = statement.getLong(_columnIndexOfTemplateId)
          }
          if (_tmpKey_10 != null) {
            // This is null when the fetch found no template for this id, as well as when
            // templateId itself is null.
            _tmpTemplate = _collectiontemplate[_tmpKey_10]
          } else {
            _tmpTemplate = null
          }
          val _tmpCalendar: CalendarTable?
          val _tmpKey_11: Long?
          if (statement.isNull(_columnIndexOfCalendarId)) {
            _tmpKey_11 = null
          } else {
            _tmpKey_11 = statement.getLong(_columnIndexOfCalendarId)
          }
          if (_tmpKey_11 != null) {
            _tmpCalendar = _collectioncalendar[_tmpKey_11]
          } else {
            _tmpCalendar = null
          }
          val _tmpNotificationsCollection: List<NotificationTable>
          val _tmpKey_12: Long
          _tmpKey_12 = statement.getLong(_columnIndexOfId)
          _tmpNotificationsCollection = checkNotNull(_collectionnotifications[_tmpKey_12])
          val _tmpOwnerUser: OwnerUserTable?
          val _tmpKey_13: String?
          if (statement.isNull(_columnIndexOfOwnerUserId)) {
            _tmpKey_13 = null
          } else {
            _tmpKey_13 = statement.getText(_columnIndexOfOwnerUserId)
          }
          if (_tmpKey_13 != null) {
            // This is null when the fetch found no owner user for this id, as well as when
            // ownerUserId is null.
            _tmpOwnerUser = _collectionownerUser[_tmpKey_13]
          } else {
            _tmpOwnerUser = null
          }
          _result.add(EventWithRelations(_item, _tmpBreaksCollection, _tmpTemplate, _tmpCalendar,
              _tmpNotificationsCollection, _tmpOwnerUser))
        }
        return _result
      } finally {
        // The statement is closed even if a relationship fetch or a row conversion throws. Maps
        // already filled are simply dropped.
        statement.close()
      }
    }
  }
}
