package app.zentalin.event.data.db

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.common.data.room.DatabaseTypeConverters
import app.zentalin.shared.data.db.BreakTable
import app.zentalin.shared.data.db.LocationTable
import app.zentalin.shared.data.db.NotificationTable
import app.zentalin.sharing.data.db.OwnerUserTable
import app.zentalin.templates.data.db.TemplateTableForEvent

@Suppress("ConvertSecondaryConstructorToPrimary", "NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
public class EventDao_Impl : EventDao() {
  /**
   * Reading a lateinit property before it is assigned throws UninitializedPropertyAccessException.
   * The update methods therefore depend on this adapter being set before they are called.
   */
  private lateinit var updateAdapterOfEventTable: EntityDeleteOrUpdateAdapter<EventTable>

  private lateinit var updateAdapterOfBreakTable: EntityDeleteOrUpdateAdapter<BreakTable>

  /**
   * Reads events and their relations in two passes over one statement. The first pass collects the
   * keys of breaks, template, calendar, notifications and owner user. The second builds one
   * EventWithRelations per row. An empty query result gives an empty list, and the fetches then
   * run with empty maps.
   */
  private fun loadEventsWithRelationsThreeArgs(
    _sql: String,
    arg1: Int,
    arg2: Int,
    arg3: Int,
    _connection: SQLiteConnection,
  ): List<EventWithRelations> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, arg1.toLong())
      _stmt.bindLong(2, arg2.toLong())
      _stmt.bindLong(3, arg3.toLong())
      // Each lookup throws if the query returns no column of this exact name. Aliases in the SQL
      // must keep these names, including the location_ prefix of the embedded fields.
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _cursorIndexOfEventUuid: Int = getColumnIndexOrThrow(_stmt, "eventUuid")
      val _cursorIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
      val _cursorIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
      val _cursorIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
      val _cursorIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
      val _cursorIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
      val _cursorIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
      val _cursorIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _cursorIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
      val _cursorIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
      val _cursorIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
      val _cursorIndexOfAllDay: Int = getColumnIndexOrThrow(_stmt, "allDay")
      val _cursorIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
      val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _cursorIndexOfRecurrenceRule: Int = getColumnIndexOrThrow(_stmt, "recurrenceRule")
      val _cursorIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "templateId")
      val _cursorIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
      val _cursorIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
      val _cursorIndexOfAddress1: Int = getColumnIndexOrThrow(_stmt, "location_address1")
      val _cursorIndexOfAddress2: Int = getColumnIndexOrThrow(_stmt, "location_address2")
      val _cursorIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "location_longitude")
      val _cursorIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "location_latitude")
      val _cursorIndexOfViewport: Int = getColumnIndexOrThrow(_stmt, "location_viewport")
      // Breaks and notifications are keyed by event id; template and calendar are keyed by their
      // own ids.
      val _collectionBreaks: LongSparseArray<ArrayList<BreakTable>> = LongSparseArray()
      val _collectionTemplate: LongSparseArray<TemplateTableForEvent?> = LongSparseArray()
      val _collectionCalendar: LongSparseArray<CalendarTable?> = LongSparseArray()
      val _collectionNotifications: LongSparseArray<ArrayList<NotificationTable>> = LongSparseArray()
      val _collectionOwnerUser: ArrayMap<String, OwnerUserTable?> = ArrayMap()
      // First pass: collect the keys of all related rows
      while (_stmt.step()) {
        val _tmpKey: Long = _stmt.getLong(_cursorIndexOfId)
        // Every event id gets an empty list here, so events without breaks still end up with a
        // list. The checkNotNull in the second pass relies on this entry existing.
        if (!_collectionBreaks.containsKey(_tmpKey)) {
          _collectionBreaks.put(_tmpKey, ArrayList())
        }
        val _tmpKey_1: Long?
        if (_stmt.isNull(_cursorIndexOfTemplateId)) {
          _tmpKey_1 = null
        } else {
          _tmpKey_1 = _stmt.getLong(_cursorIndexOfTemplateId)
        }
        if (_tmpKey_1 != null) {
          // The null value is a placeholder that the template fetch replaces when a matching row
          // exists. A templateId with no matching row stays null in the result. Events sharing a
          // templateId collapse into one key, so that row is fetched once.
          _collectionTemplate.put(_tmpKey_1, null)
        }
        val _tmpKey_2: Long?
        if (_stmt.isNull(_cursorIndexOfCalendarId)) {
          _tmpKey_2 = null
        } else {
          _tmpKey_2 = _stmt.getLong(_cursorIndexOfCalendarId)
        }
        if (_tmpKey_2 != null) {
          _collectionCalendar.put(_tmpKey_2, null)
        }
        val _tmpKey_3: Long = _stmt.getLong(_cursorIndexOfId)
        if (!_collectionNotifications.containsKey(_tmpKey_3)) {
          _collectionNotifications.put(_tmpKey_3, ArrayList())
        }
        val _tmpKey_4: String?
        if (_stmt.isNull(_cursorIndexOfOwnerUserId)) {
          _tmpKey_4 = null
        } else {
          _tmpKey_4 = _stmt.getText(_cursorIndexOfOwnerUserId)
        }
        if (_tmpKey_4 != null) {
          // Keyed by the raw text of ownerUserId. The second pass reads the same text again for
          // the lookup, while the event itself receives it wrapped in OwnerUserId.
          _collectionOwnerUser.put(_tmpKey_4, null)
        }
      }
      // Rewinds the statement so the second loop reads the same rows again from the first one.
      // Without this, the second loop would find no rows and the method would return an empty
      // list.
      _stmt.reset()
      // Each relation is fetched once, between the two passes, for the whole set of collected keys
      // rather than once per event. The maps are filled in place, so these calls must stay after
      // the first pass and before the second.
      __fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(_connection, _collectionBreaks)
      __fetchRelationshiptemplateAsappZentalinTemplatesDataDbTemplateTableForEvent(_connection,
          _collectionTemplate)
      __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection, _collectionCalendar)
      __fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(_connection,
          _collectionNotifications)
      __fetchRelationshipownerUserAsappZentalinSharingDataDbOwnerUserTable(_connection, _collectionOwnerUser)
      // Second pass: build the events together with their relations
      val _result: MutableList<EventWithRelations> = mutableListOf()
      while (_stmt.step()) {
        val _tmpId: Long = _stmt.getLong(_cursorIndexOfId)
        val _tmpEventUuid: String = _stmt.getText(_cursorIndexOfEventUuid)
        // toInt keeps only the low 32 bits, so stored date values must fit in an Int. The same
        // holds for endDate.
        val _tmpDate: Int = _stmt.getLong(_cursorIndexOfDate).toInt()
        val _tmpCloudId: String? = if (_stmt.isNull(_cursorIndexOfCloudId)) null else _stmt.getText(_cursorIndexOfCloudId)
        // Any non-zero value counts as true, matching how SQLite stores booleans as integers.
        val _tmpCloudInSync: Boolean = _stmt.getLong(_cursorIndexOfCloudInSync).toInt() != 0
        val _tmpDeleted: Boolean = _stmt.getLong(_cursorIndexOfDeleted).toInt() != 0
        val _tmpLocalLastModified: Double = _stmt.getDouble(_cursorIndexOfLocalLastModified)
        val _tmpCloudLastModified: Double = _stmt.getDouble(_cursorIndexOfCloudLastModified)
        val _tmpNote: String? = if (_stmt.isNull(_cursorIndexOfNote)) null else _stmt.getText(_cursorIndexOfNote)
        val _tmpStartTime: Double = _stmt.getDouble(_cursorIndexOfStartTime)
        val _tmpEndTime: Double = _stmt.getDouble(_cursorIndexOfEndTime)
        val _tmpEndDate: Int = _stmt.getLong(_cursorIndexOfEndDate).toInt()
        val _tmpAllDay: Boolean = _stmt.getLong(_cursorIndexOfAllDay).toInt() != 0
        // The type column is read as a number, narrowed to Int and mapped by
        // DatabaseTypeConverters.toEventType.
        val _tmp: Int? = _stmt.getLong(_cursorIndexOfType).toInt()
        val _tmpType = DatabaseTypeConverters.toEventType(_tmp)
        val _tmpTitle: String? = if (_stmt.isNull(_cursorIndexOfTitle)) null else _stmt.getText(_cursorIndexOfTitle)
        val _tmpRecurrenceRule: String? =
            if (_stmt.isNull(_cursorIndexOfRecurrenceRule)) null else _stmt.getText(_cursorIndexOfRecurrenceRule)
        val _tmpTemplateId: Long? =
            if (_stmt.isNull(_cursorIndexOfTemplateId)) null else _stmt.getLong(_cursorIndexOfTemplateId)
        val _tmpCalendarId: Long? =
            if (_stmt.isNull(_cursorIndexOfCalendarId)) null else _stmt.getLong(_cursorIndexOfCalendarId)
        val _tmpOwnerUserId: OwnerUserId? =
            if (_stmt.isNull(_cursorIndexOfOwnerUserId)) null else OwnerUserId(_stmt.getText(_cursorIndexOfOwnerUserId))
        val _tmpLocation: LocationTable?
        if (_stmt.isNull(_cursorIndexOfAddress1) && _stmt.isNull(_cursorIndexOfAddress2) &&
            _stmt.isNull(_cursorIndexOfLongitude) && _stmt.isNull(_cursorIndexOfLatitude) &&
            _stmt.isNull(_cursorIndexOfViewport)) {
          _tmpLocation = null
        } else {
          val _tmpAddress1: String = _stmt.getText(_cursorIndexOfAddress1)
          val _tmpAddress2: String? =
              if (_stmt.isNull(_cursorIndexOfAddress2)) null else _stmt.getText(_cursorIndexOfAddress2)
          val _tmpLongitude: Double = _stmt.getDouble(_cursorIndexOfLongitude)
          val _tmpLatitude: Double = _stmt.getDouble(_cursorIndexOfLatitude)
          val _tmpViewport: Double = _stmt.getDouble(_cursorIndexOfViewport)
          _tmpLocation = LocationTable(_tmpAddress1, _tmpAddress2, _tmpLongitude, _tmpLatitude, _tmpViewport)
        }
        val _tmpEvent = EventTable(_tmpId, _tmpEventUuid, _tmpDate, _tmpCloudId, _tmpCloudInSync, _tmpDeleted,
            _tmpLocalLastModified, _tmpCloudLastModified, _tmpLocation, _tmpNote, _tmpStartTime, _tmpEndTime,
            _tmpEndDate, _tmpAllDay, _tmpType, _tmpTitle, _tmpRecurrenceRule, _tmpTemplateId, _tmpCalendarId,
            _tmpOwnerUserId)
        // This cannot fail for a row seen in the first pass, because that pass put a list for
        // every id. It would only throw if the second pass returned an id the first pass did not.
        val _tmpBreaksCollection: ArrayList<BreakTable> =
            checkNotNull(_collectionBreaks.get(_stmt.getLong(_cursorIndexOfId)))
        val _tmpKey_5: Long?
        if (_stmt.isNull(_cursorIndexOfTemplateId)) {
          _tmpKey_5 = null
        } else {
          _tmpKey_5 = _stmt.getLong(_cursorIndexOfTemplateId)
        }
        val _tmpTemplate: TemplateTableForEvent?
        if (_tmpKey_5 != null) {
          _tmpTemplate = _collectionTemplate.get(_tmpKey_5)
        } else {
          _tmpTemplate = null
        }
        val _tmpKey_6: Long?
        if (_stmt.isNull(_cursorIndexOfCalendarId)) {
          _tmpKey_6 = null
        } else {
          _tmpKey_6 = _stmt.getLong(_cursorIndexOfCalendarId)
        }
        val _tmpCalendar: CalendarTable? = if (_tmpKey_6 != null) _collectionCalendar.get(_tmpKey_6) else null
        val _tmpNotificationsCollection: ArrayList<NotificationTable> =
            checkNotNull(_collectionNotifications.get(_stmt.getLong(_cursorIndexOfId)))
        val _tmpKey_7: String?
        if (_stmt.isNull(_cursorIndexOfOwnerUserId)) {
          _tmpKey_7 = null
        } else {
          _tmpKey_7 = _stmt.getText(_cursorIndexOfOwnerUserId)
        }
        val _tmpOwnerUser: OwnerUserTable? = if (_tmpKey_7 != null) _collectionOwnerUser.get(_tmpKey_7) else null
        // Result order follows the row order of the query. If an event id appears in several rows,
        // those entries share the same breaks and notifications list objects.
        _result.add(EventWithRelations(_tmpEvent, _tmpBreaksCollection, _tmpTemplate, _tmpCalendar,
            _tmpNotificationsCollection, _tmpOwnerUser))
      }
      return _result
    } finally {
      // Closes the statement on every path, including when a column lookup or a relation fetch
      // throws.
      _stmt.close()
    }
  }

  private fun performUpdateEvents(events: List<EventTable>, _connection: SQLiteConnection) {
    updateAdapterOfEventTable.handleMultiple(_connection, events)
  }

  /**
   * Binds the list items first and optionalValue last, then returns the first column of every row
   * as a Long, in row order.
   */
  private fun queryIds(
    _sql: String,
    values: List<String>,
    valuesSize: Int,
    optionalValue: String?,
    _connection: SQLiteConnection,
  ): List<Long> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      for (_item in values) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      // Positions here come from valuesSize, not from the loop counter, so valuesSize must equal
      // values.size. With three values, the items take positions 1 to 3 and optionalValue is bound
      // at 4 and 5. A mismatch shifts optionalValue onto a list slot or leaves a placeholder
      // unbound.
      _argIndex = valuesSize + 1
      // optionalValue fills two placeholders. When it is null, both receive SQL NULL, so the query
      // text alone decides how a missing filter behaves.
      if (optionalValue == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, optionalValue)
      }
      _argIndex = valuesSize + 2
      if (optionalValue == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, optionalValue)
      }
      val _result: MutableList<Long> = mutableListOf()
      while (_stmt.step()) {
        // Only column 0 is read, by position rather than by name, so whatever the query selects
        // first is what this list contains.
        val _item_1: Long = _stmt.getLong(0)
        _result.add(_item_1)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  private fun performUpdateEvent(event: EventTable, _connection: SQLiteConnection) {
    updateAdapterOfEventTable.handle(_connection, event)
  }

  private fun performUpdateBreaks(breaks: List<BreakTable>, _connection: SQLiteConnection) {
    updateAdapterOfBreakTable.handleMultiple(_connection, breaks)
  }

  /**
   * Uses the same two-pass read as loadEventsWithRelationsThreeArgs, with four arguments spread
   * over eight placeholders.
   */
  private fun loadEventsWithRelationsFourArgs(
    _sql: String,
    arg1: Int,
    arg2: Int,
    arg3: Int,
    arg4: Int,
    _connection: SQLiteConnection,
  ): List<EventWithRelations> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, arg1.toLong())
      _stmt.bindLong(2, arg2.toLong())
      _stmt.bindLong(3, arg3.toLong())
      _stmt.bindLong(4, arg4.toLong())
      // The SQL for this loader has eight placeholders but only four distinct values. Positions 1
      // to 8 take arg1, arg2, arg3, arg4, arg2, arg1, arg4, arg2. If the placeholder order in the
      // query changes, this sequence must change with it; otherwise values land in the wrong
      // comparisons and no error is raised.
      _stmt.bindLong(5, arg2.toLong())
      _stmt.bindLong(6, arg1.toLong())
      _stmt.bindLong(7, arg4.toLong())
      _stmt.bindLong(8, arg2.toLong())
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _cursorIndexOfEventUuid: Int = getColumnIndexOrThrow(_stmt, "eventUuid")
      val _cursorIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
      val _cursorIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
      val _cursorIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
      val _cursorIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
      val _cursorIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
      val _cursorIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
      val _cursorIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _cursorIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
      val _cursorIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
      val _cursorIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
      val _cursorIndexOfAllDay: Int = getColumnIndexOrThrow(_stmt, "allDay")
      val _cursorIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
      val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _cursorIndexOfRecurrenceRule: Int = getColumnIndexOrThrow(_stmt, "recurrenceRule")
      val _cursorIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "templateId")
      val _cursorIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
      val _cursorIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
      val _cursorIndexOfAddress1: Int = getColumnIndexOrThrow(_stmt, "location_address1")
      val _cursorIndexOfAddress2: Int = getColumnIndexOrThrow(_stmt, "location_address2")
      val _cursorIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "location_longitude")
      val _cursorIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "location_latitude")
      val _cursorIndexOfViewport: Int = getColumnIndexOrThrow(_stmt, "location_viewport")
      val _collectionBreaks: LongSparseArray<ArrayList<BreakTable>> = LongSparseArray()
      val _collectionTemplate: LongSparseArray<TemplateTableForEvent?> = LongSparseArray()
      val _collectionCalendar: LongSparseArray<CalendarTable?> = LongSparseArray()
      val _collectionNotifications: LongSparseArray<ArrayList<NotificationTable>> = LongSparseArray()
      val _collectionOwnerUser: ArrayMap<String, OwnerUserTable?> = ArrayMap()
      // First pass: collect the keys of all related rows
      while (_stmt.step()) {
        val _tmpKey: Long = _stmt.getLong(_cursorIndexOfId)
        if (!_collectionBreaks.containsKey(_tmpKey)) {
          _collectionBreaks.put(_tmpKey, ArrayList())
        }
        val _tmpKey_1: Long?
        if (_stmt.isNull(_cursorIndexOfTemplateId)) {
          _tmpKey_1 = null
        } else {
          _tmpKey_1 = _stmt.getLong(_cursorIndexOfTemplateId)
        }
        if (_tmpKey_1 != null) {
          _collectionTemplate.put(_tmpKey_1, null)
        }
        val _tmpKey_2: Long?
        if (_stmt.isNull(_cursorIndexOfCalendarId)) {
          _tmpKey_2 = null
        } else {
          _tmpKey_2 = _stmt.getLong(_cursorIndexOfCalendarId)
        }
        if (_tmpKey_2 != null) {
          _collectionCalendar.put(_tmpKey_2, null)
        }
        val _tmpKey_3: Long = _stmt.getLong(_cursorIndexOfId)
        if (!_collectionNotifications.containsKey(_tmpKey_3)) {
          _collectionNotifications.put(_tmpKey_3, ArrayList())
        }
        val _tmpKey_4: String?
        if (_stmt.isNull(_cursorIndexOfOwnerUserId)) {
          _tmpKey_4 = null
        } else {
          _tmpKey_4 = _stmt.getText(_cursorIndexOfOwnerUserId)
        }
        if (_tmpKey_4 != null) {
          _collectionOwnerUser.put(_tmpKey_4, null)
        }
      }
      _stmt.reset()
      __fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(_connection, _collectionBreaks)
      __fetchRelationshiptemplateAsappZentalinTemplatesDataDbTemplateTableForEvent(_connection,
          _collectionTemplate)
      __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection, _collectionCalendar)
      __fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(_connection,
          _collectionNotifications)
      __fetchRelationshipownerUserAsappZentalinSharingDataDbOwnerUserTable(_connection, _collectionOwnerUser)
      // Second pass: build the events together with their relations
      val _result: MutableList<EventWithRelations> = mutableListOf()
      while (_stmt.step()) {
        val _tmpId: Long = _stmt.getLong(_cursorIndexOfId)
        val _tmpEventUuid: String = _stmt.getText(_cursorIndexOfEventUuid)
        val _tmpDate: Int = _stmt.getLong(_cursorIndexOfDate).toInt()
        val _tmpCloudId: String? = if (_stmt.isNull(_cursorIndexOfCloudId)) null else _stmt.getText(_cursorIndexOfCloudId)
        val _tmpCloudInSync: Boolean = _stmt.getLong(_cursorIndexOfCloudInSync).toInt() != 0
        val _tmpDeleted: Boolean = _stmt.getLong(_cursorIndexOfDeleted).toInt() != 0
        val _tmpLocalLastModified: Double = _stmt.getDouble(_cursorIndexOfLocalLastModified)
        val _tmpCloudLastModified: Double = _stmt.getDouble(_cursorIndexOfCloudLastModified)
        val _tmpNote: String? = if (_stmt.isNull(_cursorIndexOfNote)) null else _stmt.getText(_cursorIndexOfNote)
        val _tmpStartTime: Double = _stmt.getDouble(_cursorIndexOfStartTime)
        val _tmpEndTime: Double = _stmt.getDouble(_cursorIndexOfEndTime)
        val _tmpEndDate: Int = _stmt.getLong(_cursorIndexOfEndDate).toInt()
        val _tmpAllDay: Boolean = _stmt.getLong(_cursorIndexOfAllDay).toInt() != 0
        val _tmp: Int? = _stmt.getLong(_cursorIndexOfType).toInt()
        val _tmpType = DatabaseTypeConverters.toEventType(_tmp)
        val _tmpTitle: String? = if (_stmt.isNull(_cursorIndexOfTitle)) null else _stmt.getText(_cursorIndexOfTitle)
        val _tmpRecurrenceRule: String? =
            if (_stmt.isNull(_cursorIndexOfRecurrenceRule)) null else _stmt.getText(_cursorIndexOfRecurrenceRule)
        val _tmpTemplateId: Long? =
            if (_stmt.isNull(_cursorIndexOfTemplateId)) null else _stmt.getLong(_cursorIndexOfTemplateId)
        val _tmpCalendarId: Long? =
            if (_stmt.isNull(_cursorIndexOfCalendarId)) null else _stmt.getLong(_cursorIndexOfCalendarId)
        val _tmpOwnerUserId: OwnerUserId? =
            if (_stmt.isNull(_cursorIndexOfOwnerUserId)) null else OwnerUserId(_stmt.getText(_cursorIndexOfOwnerUserId))
        val _tmpLocation: LocationTable?
        if (_stmt.isNull(_cursorIndexOfAddress1) && _stmt.isNull(_cursorIndexOfAddress2) &&
            _stmt.isNull(_cursorIndexOfLongitude) && _stmt.isNull(_cursorIndexOfLatitude) &&
            _stmt.isNull(_cursorIndexOfViewport)) {
          _tmpLocation = null
        } else {
          val _tmpAddress1: String = _stmt.getText(_cursorIndexOfAddress1)
          val _tmpAddress2: String? =
              if (_stmt.isNull(_cursorIndexOfAddress2)) null else _stmt.getText(_cursorIndexOfAddress2)
          val _tmpLongitude: Double = _stmt.getDouble(_cursorIndexOfLongitude)
          val _tmpLatitude: Double = _stmt.getDouble(_cursorIndexOfLatitude)
          val _tmpViewport: Double = _stmt.getDouble(_cursorIndexOfViewport)
          _tmpLocation = LocationTable(_tmpAddress1, _tmpAddress2, _tmpLongitude, _tmpLatitude, _tmpViewport)
        }
        val _tmpEvent = EventTable(_tmpId, _tmpEventUuid, _tmpDate, _tmpCloudId, _tmpCloudInSync, _tmpDeleted,
            _tmpLocalLastModified, _tmpCloudLastModified, _tmpLocation, _tmpNote, _tmpStartTime, _tmpEndTime,
            _tmpEndDate, _tmpAllDay, _tmpType, _tmpTitle, _tmpRecurrenceRule, _tmpTemplateId, _tmpCalendarId,
            _tmpOwnerUserId)
        val _tmpBreaksCollection: ArrayList<BreakTable> =
            checkNotNull(_collectionBreaks.get(_stmt.getLong(_cursorIndexOfId)))
        val _tmpKey_5: Long?
        if (_stmt.isNull(_cursorIndexOfTemplateId)) {
          _tmpKey_5 = null
        } else {
          _tmpKey_5 = _stmt.getLong(_cursorIndexOfTemplateId)
        }
        val _tmpTemplate: TemplateTableForEvent?
        if (_tmpKey_5 != null) {
          _tmpTemplate = _collectionTemplate.get(_tmpKey_5)
        } else {
          _tmpTemplate = null
        }
        val _tmpKey_6: Long?
        if (_stmt.isNull(_cursorIndexOfCalendarId)) {
          _tmpKey_6 = null
        } else {
          _tmpKey_6 = _stmt.getLong(_cursorIndexOfCalendarId)
        }
        val _tmpCalendar: CalendarTable? = if (_tmpKey_6 != null) _collectionCalendar.get(_tmpKey_6) else null
        val _tmpNotificationsCollection: ArrayList<NotificationTable> =
            checkNotNull(_collectionNotifications.get(_stmt.getLong(_cursorIndexOfId)))
        val _tmpKey_7: String?
        if (_stmt.isNull(_cursorIndexOfOwnerUserId)) {
          _tmpKey_7 = null
        } else {
          _tmpKey_7 = _stmt.getText(_cursorIndexOfOwnerUserId)
        }
        val _tmpOwnerUser: OwnerUserTable? = if (_tmpKey_7 != null) _collectionOwnerUser.get(_tmpKey_7) else null
        _result.add(EventWithRelations(_tmpEvent, _tmpBreaksCollection, _tmpTemplate, _tmpCalendar,
            _tmpNotificationsCollection, _tmpOwnerUser))
      }
      return _result
    } finally {
      _stmt.close()
    }
  }
}
