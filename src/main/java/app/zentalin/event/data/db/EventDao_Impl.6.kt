package app.zentalin.event.data.db

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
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

/**
 * The DAO's row mapping lives in the static helpers below, which take the instance as `impl` so
 * they can reach its relationship fetchers.
 */
@Suppress("LocalVariableName")
class EventDao_Impl : EventDao() {

  /**
   * Every helper opens its own statement on the passed connection and closes it before returning,
   * so the caller owns the connection and each helper owns its statement.
   */
  companion object {
    // Runs a statement that returns no rows.
    @JvmStatic
    fun executeStatement(sql: String, connection: SQLiteConnection) {
      // If prepare throws, no statement exists yet, so the try begins only after it.
      val statement: SQLiteStatement = connection.prepare(sql)
      try {
        // One step is enough to run a statement that yields no rows, and its boolean result is
        // ignored. Any SQL error surfaces as an exception from here.
        statement.step()
      } finally {
        // Closing in finally releases the statement even when step throws.
        statement.close()
      }
    }

    // Loads events with their breaks, template, calendar, notifications and owner user.
    @JvmStatic
    fun queryEventsWithRelations(
      sql: String,
      firstArg: Int,
      secondArg: Int,
      thirdArg: Int,
      impl: EventDao_Impl,
      connection: SQLiteConnection,
    ): List<EventWithRelations> {
      // The SQL must use exactly three parameters, and its result set must contain every column
      // looked up below. getColumnIndexOrThrow fails fast on a missing column instead of reading a
      // wrong index.
      val statement: SQLiteStatement = connection.prepare(sql)
      return try {
        // Bind positions are 1-based. Int arguments are widened to Long because the statement only
        // binds 64-bit integers.
        statement.bindLong(1, firstArg.toLong())
        statement.bindLong(2, secondArg.toLong())
        statement.bindLong(3, thirdArg.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
        val _columnIndexOfEventUuid: Int = getColumnIndexOrThrow(statement, "eventUuid")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(statement, "date")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(statement, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(statement, "cloudInSync")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(statement, "deleted")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(statement, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(statement, "cloudLastModified")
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
        // Events are grouped by their own id across the five relation maps. Breaks and
        // notifications are keyed by event id, template and calendar by their foreign ids, and
        // owner users by a text id, so that one needs an ArrayMap rather than a LongSparseArray.
        val _collectionBreak: LongSparseArray<ArrayList<BreakTable>> =
            LongSparseArray<ArrayList<BreakTable>>()
        val _collectionTemplate: LongSparseArray<TemplateTableForEvent?> =
            LongSparseArray<TemplateTableForEvent?>()
        val _collectionCalendar: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
        val _collectionNotification: LongSparseArray<ArrayList<NotificationTable>> =
            LongSparseArray<ArrayList<NotificationTable>>()
        val _collectionOwnerUser: ArrayMap<String, OwnerUserTable?> = ArrayMap<String, OwnerUserTable?>()
        // First pass: collect the keys of all related rows.
        while (statement.step()) {
          val _tmpKey: Long = statement.getLong(_columnIndexOfId)
          // Each event id gets an empty list here. That makes the checkNotNull lookups in the
          // second pass always succeed, and an event with no breaks ends up with an empty list
          // rather than null. The containsKey check keeps one list when an id appears on several
          // rows.
          if (!_collectionBreak.containsKey(_tmpKey)) {
            _collectionBreak.put(_tmpKey, ArrayList<BreakTable>())
          }
          val _tmpKey_1: Long?
          if (statement.isNull(_columnIndexOfTemplateId)) {
            _tmpKey_1 = null
          } else {
            _tmpKey_1 = statement.getLong(_columnIndexOfTemplateId)
          }
          if (_tmpKey_1 != null) {
            // A null value is only a placeholder marking the key to fetch. Putting the same
            // template id again just overwrites the placeholder, so each template is fetched once
            // however many events share it. A NULL templateId adds no key.
            _collectionTemplate.put(_tmpKey_1, null)
          }
          val _tmpKey_2: Long?
          if (statement.isNull(_columnIndexOfCalendarId)) {
            _tmpKey_2 = null
          } else {
            _tmpKey_2 = statement.getLong(_columnIndexOfCalendarId)
          }
          if (_tmpKey_2 != null) {
            _collectionCalendar.put(_tmpKey_2, null)
          }
          val _tmpKey_3: Long = statement.getLong(_columnIndexOfId)
          if (!_collectionNotification.containsKey(_tmpKey_3)) {
            _collectionNotification.put(_tmpKey_3, ArrayList<NotificationTable>())
          }
          val _tmpKey_4: String?
          if (statement.isNull(_columnIndexOfOwnerUserId)) {
            _tmpKey_4 = null
          } else {
            _tmpKey_4 = statement.getText(_columnIndexOfOwnerUserId)
          }
          if (_tmpKey_4 != null) {
            _collectionOwnerUser.put(_tmpKey_4, null)
          }
        }
        // reset rewinds the same statement with its bindings kept, so the second loop walks the
        // same rows without preparing the query again. Without it, the second step would return
        // false and the result would be empty.
        statement.reset()
        // Relations are loaded only after the first pass has collected every key, so each relation
        // takes one batched lookup instead of one query per row. These calls must finish before
        // the second pass reads the maps.
        impl.__fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(connection, _collectionBreak)
        impl.__fetchRelationshiptemplateAsappZentalinTemplatesDataDbTemplateTableForEvent(connection, _collectionTemplate)
        impl.__fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(connection, _collectionCalendar)
        impl.__fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(connection, _collectionNotification)
        impl.__fetchRelationshipownerUserAsappZentalinSharingDataDbOwnerUserTable(connection, _collectionOwnerUser)
        val _result: MutableList<EventWithRelations> = ArrayList<EventWithRelations>()
        // Second pass: build the events and attach the fetched relations.
        while (statement.step()) {
          val _tmpId: Long = statement.getLong(_columnIndexOfId)
          val _tmpEventUuid: String = statement.getText(_columnIndexOfEventUuid)
          // Date columns are read as Long and narrowed with toInt, so only values that fit in an
          // Int survive intact.
          val _tmpDate: Int = statement.getLong(_columnIndexOfDate).toInt()
          val _tmpCloudId: String? =
              if (statement.isNull(_columnIndexOfCloudId)) null else statement.getText(_columnIndexOfCloudId)
          // Booleans are stored as integers, so any nonzero value reads as true. For example, 0
          // gives false, and 1 or 2 give true.
          val _tmpCloudInSync: Boolean = statement.getLong(_columnIndexOfCloudInSync).toInt() != 0
          val _tmpDeleted: Boolean = statement.getLong(_columnIndexOfDeleted).toInt() != 0
          val _tmpLocalLastModified: Double = statement.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double = statement.getDouble(_columnIndexOfCloudLastModified)
          val _tmpNote: String? =
              if (statement.isNull(_columnIndexOfNote)) null else statement.getText(_columnIndexOfNote)
          val _tmpStartTime: Double = statement.getDouble(_columnIndexOfStartTime)
          val _tmpEndTime: Double = statement.getDouble(_columnIndexOfEndTime)
          val _tmpEndDate: Int = statement.getLong(_columnIndexOfEndDate).toInt()
          val _tmpAllDay: Boolean = statement.getLong(_columnIndexOfAllDay).toInt() != 0
          val __tmpType: Int = statement.getLong(_columnIndexOfType).toInt()
          // The stored type is an Int code that DatabaseTypeConverters maps to EventType.
          val _tmpType: EventType = DatabaseTypeConverters.toEventType(__tmpType)
          val _tmpTitle: String? =
              if (statement.isNull(_columnIndexOfTitle)) null else statement.getText(_columnIndexOfTitle)
          val _tmpRecurrenceRule: String? =
              if (statement.isNull(_columnIndexOfRecurrenceRule)) null else statement.getText(_columnIndexOfRecurrenceRule)
          val _tmpTemplateId: Long? =
              if (statement.isNull(_columnIndexOfTemplateId)) null else statement.getLong(_columnIndexOfTemplateId)
          val _tmpCalendarId: Long? =
              if (statement.isNull(_columnIndexOfCalendarId)) null else statement.getLong(_columnIndexOfCalendarId)
          val _tmpOwnerUserId: OwnerUserId? =
              if (statement.isNull(_columnIndexOfOwnerUserId)) null
              else OwnerUserId(statement.getText(_columnIndexOfOwnerUserId))
          // The location is null only when all five location_ columns are NULL. If any one of them
          // has a value, a LocationTable is built, with address1 read as non-null text.
          val _tmpLocation: LocationTable?
          if (statement.isNull(_columnIndexOfAddress1) && statement.isNull(_columnIndexOfAddress2)
              && statement.isNull(_columnIndexOfLongitude) && statement.isNull(_columnIndexOfLatitude)
              && statement.isNull(_columnIndexOfViewport)) {
            _tmpLocation = null
          } else {
            val _tmpAddress1: String = statement.getText(_columnIndexOfAddress1)
            val _tmpAddress2: String? =
                if (statement.isNull(_columnIndexOfAddress2)) null else statement.getText(_columnIndexOfAddress2)
            val _tmpLongitude: Double = statement.getDouble(_columnIndexOfLongitude)
            val _tmpLatitude: Double = statement.getDouble(_columnIndexOfLatitude)
            val _tmpViewport: Double = statement.getDouble(_columnIndexOfViewport)
            _tmpLocation = LocationTable(_tmpAddress1, _tmpAddress2, _tmpLongitude, _tmpLatitude,
                _tmpViewport)
          }
          val _item: EventTable = EventTable(_tmpId, _tmpEventUuid, _tmpDate, _tmpCloudId, _tmpCloudInSync,
              _tmpDeleted, _tmpLocalLastModified, _tmpCloudLastModified, _tmpLocation, _tmpNote, _tmpStartTime,
              _tmpEndTime, _tmpEndDate, _tmpAllDay, _tmpType, _tmpTitle, _tmpRecurrenceRule,
              _tmpTemplateId, _tmpCalendarId, _tmpOwnerUserId, null)
          // The key is always present because the first pass added an empty list for every row id.
          // The list holds whatever the break fetch appended.
          val _tmpBreaksCollection: List<BreakTable> =
              checkNotNull(_collectionBreak.get(statement.getLong(_columnIndexOfId)))
          val _tmpKey_5: Long?
          if (statement.isNull(_columnIndexOfTemplateId)) {
            _tmpKey_5 = null
          } else {
            _tmpKey_5 = statement.getLong(_columnIndexOfTemplateId)
          }
          val _tmpTemplate: TemplateTableForEvent?
          if (_tmpKey_5 != null) {
            // If the fetch found no row for this id, the placeholder stays null, so a dangling
            // templateId yields a null template rather than an error.
            _tmpTemplate = _collectionTemplate.get(_tmpKey_5)
          } else {
            _tmpTemplate = null
          }
          val _tmpKey_6: Long?
          if (statement.isNull(_columnIndexOfCalendarId)) {
            _tmpKey_6 = null
          } else {
            _tmpKey_6 = statement.getLong(_columnIndexOfCalendarId)
          }
          // A NULL calendarId or a calendar id with no matching row both give null.
          val _tmpCalendar: CalendarTable? = if (_tmpKey_6 != null) _collectionCalendar.get(_tmpKey_6) else null
          // The same pre-seeding as for breaks guarantees a non-null, possibly empty, list.
          val _tmpNotifications: List<NotificationTable> =
              checkNotNull(_collectionNotification.get(statement.getLong(_columnIndexOfId)))
          val _tmpKey_7: String?
          if (statement.isNull(_columnIndexOfOwnerUserId)) {
            _tmpKey_7 = null
          } else {
            _tmpKey_7 = statement.getText(_columnIndexOfOwnerUserId)
          }
          // The lookup uses the raw text, while the event itself stores it wrapped in OwnerUserId.
          // Both come from the same column.
          val _tmpOwnerUser: OwnerUserTable? = if (_tmpKey_7 != null) _collectionOwnerUser.get(_tmpKey_7) else null
          _result.add(EventWithRelations(_item, _tmpBreaksCollection, _tmpTemplate, _tmpCalendar,
              _tmpNotifications, _tmpOwnerUser))
        }
        // The result keeps the row order of the query, and an empty result set returns an empty
        // list.
        _result
      } finally {
        statement.close()
      }
    }

    // Loads the calendars for the given keys into the map.
    @JvmStatic
    fun fetchCalendarRelationship(
      impl: EventDao_Impl,
      connection: SQLiteConnection,
      map: LongSparseArray<CalendarTable?>,
    ) {
      // This wrapper lets callers outside the query helpers fill a calendar map. Keys must already
      // be present with null values, and keys without a matching calendar stay null.
      impl.__fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(connection, map)
    }

    // Loads events with their breaks, template, calendar, notifications and owner user.
    @JvmStatic
    fun queryEventsWithRelations(
      sql: String,
      firstArg: Long,
      secondArg: Int,
      impl: EventDao_Impl,
      connection: SQLiteConnection,
    ): List<EventWithRelations> {
      // The SQL must use exactly two parameters and return the same columns as the three-argument
      // variant.
      val statement: SQLiteStatement = connection.prepare(sql)
      return try {
        // firstArg is already a Long, so it is bound without widening, which keeps values beyond
        // the Int range intact.
        statement.bindLong(1, firstArg)
        statement.bindLong(2, secondArg.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
        val _columnIndexOfEventUuid: Int = getColumnIndexOrThrow(statement, "eventUuid")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(statement, "date")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(statement, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(statement, "cloudInSync")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(statement, "deleted")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(statement, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(statement, "cloudLastModified")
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
        val _collectionBreak: LongSparseArray<ArrayList<BreakTable>> =
            LongSparseArray<ArrayList<BreakTable>>()
        val _collectionTemplate: LongSparseArray<TemplateTableForEvent?> =
            LongSparseArray<TemplateTableForEvent?>()
        val _collectionCalendar: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
        val _collectionNotification: LongSparseArray<ArrayList<NotificationTable>> =
            LongSparseArray<ArrayList<NotificationTable>>()
        val _collectionOwnerUser: ArrayMap<String, OwnerUserTable?> = ArrayMap<String, OwnerUserTable?>()
        // First pass: collect the keys of all related rows.
        while (statement.step()) {
          val _tmpKey: Long = statement.getLong(_columnIndexOfId)
          // As above, the empty list per event id is what later lets checkNotNull hold and lets
          // events without breaks get an empty list.
          if (!_collectionBreak.containsKey(_tmpKey)) {
            _collectionBreak.put(_tmpKey, ArrayList<BreakTable>())
          }
          val _tmpKey_1: Long?
          if (statement.isNull(_columnIndexOfTemplateId)) {
            _tmpKey_1 = null
          } else {
            _tmpKey_1 = statement.getLong(_columnIndexOfTemplateId)
          }
          if (_tmpKey_1 != null) {
            // The null placeholder marks a template id to fetch, and duplicate ids collapse into
            // one key.
            _collectionTemplate.put(_tmpKey_1, null)
          }
          val _tmpKey_2: Long?
          if (statement.isNull(_columnIndexOfCalendarId)) {
            _tmpKey_2 = null
          } else {
            _tmpKey_2 = statement.getLong(_columnIndexOfCalendarId)
          }
          if (_tmpKey_2 != null) {
            _collectionCalendar.put(_tmpKey_2, null)
          }
          val _tmpKey_3: Long = statement.getLong(_columnIndexOfId)
          if (!_collectionNotification.containsKey(_tmpKey_3)) {
            _collectionNotification.put(_tmpKey_3, ArrayList<NotificationTable>())
          }
          val _tmpKey_4: String?
          if (statement.isNull(_columnIndexOfOwnerUserId)) {
            _tmpKey_4 = null
          } else {
            _tmpKey_4 = statement.getText(_columnIndexOfOwnerUserId)
          }
          if (_tmpKey_4 != null) {
            _collectionOwnerUser.put(_tmpKey_4, null)
          }
        }
        // This rewinds for the second pass. Without the reset, no rows would be read again and the
        // returned list would be empty.
        statement.reset()
        // All keys are collected by now, so each relation is fetched in one batch before any event
        // is built.
        impl.__fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(connection, _collectionBreak)
        impl.__fetchRelationshiptemplateAsappZentalinTemplatesDataDbTemplateTableForEvent(connection, _collectionTemplate)
        impl.__fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(connection, _collectionCalendar)
        impl.__fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(connection, _collectionNotification)
        impl.__fetchRelationshipownerUserAsappZentalinSharingDataDbOwnerUserTable(connection, _collectionOwnerUser)
        val _result: MutableList<EventWithRelations> = ArrayList<EventWithRelations>()
        // Second pass: build the events and attach the fetched relations.
        while (statement.step()) {
          val _tmpId: Long = statement.getLong(_columnIndexOfId)
          val _tmpEventUuid: String = statement.getText(_columnIndexOfEventUuid)
          val _tmpDate: Int = statement.getLong(_columnIndexOfDate).toInt()
          val _tmpCloudId: String? =
              if (statement.isNull(_columnIndexOfCloudId)) null else statement.getText(_columnIndexOfCloudId)
          val _tmpCloudInSync: Boolean = statement.getLong(_columnIndexOfCloudInSync).toInt() != 0
          val _tmpDeleted: Boolean = statement.getLong(_columnIndexOfDeleted).toInt() != 0
          val _tmpLocalLastModified: Double = statement.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double = statement.getDouble(_columnIndexOfCloudLastModified)
          val _tmpNote: String? =
              if (statement.isNull(_columnIndexOfNote)) null else statement.getText(_columnIndexOfNote)
          val _tmpStartTime: Double = statement.getDouble(_columnIndexOfStartTime)
          val _tmpEndTime: Double = statement.getDouble(_columnIndexOfEndTime)
          val _tmpEndDate: Int = statement.getLong(_columnIndexOfEndDate).toInt()
          val _tmpAllDay: Boolean = statement.getLong(_columnIndexOfAllDay).toInt() != 0
          val __tmpType: Int = statement.getLong(_columnIndexOfType).toInt()
          val _tmpType: EventType = DatabaseTypeConverters.toEventType(__tmpType)
          val _tmpTitle: String? =
              if (statement.isNull(_columnIndexOfTitle)) null else statement.getText(_columnIndexOfTitle)
          val _tmpRecurrenceRule: String? =
              if (statement.isNull(_columnIndexOfRecurrenceRule)) null else statement.getText(_columnIndexOfRecurrenceRule)
          val _tmpTemplateId: Long? =
              if (statement.isNull(_columnIndexOfTemplateId)) null else statement.getLong(_columnIndexOfTemplateId)
          val _tmpCalendarId: Long? =
              if (statement.isNull(_columnIndexOfCalendarId)) null else statement.getLong(_columnIndexOfCalendarId)
          val _tmpOwnerUserId: OwnerUserId? =
              if (statement.isNull(_columnIndexOfOwnerUserId)) null
              else OwnerUserId(statement.getText(_columnIndexOfOwnerUserId))
          // The location is null only when all five location columns are NULL. Otherwise it is
          // built with address1 read as text.
          val _tmpLocation: LocationTable?
          if (statement.isNull(_columnIndexOfAddress1) && statement.isNull(_columnIndexOfAddress2)
              && statement.isNull(_columnIndexOfLongitude) && statement.isNull(_columnIndexOfLatitude)
              && statement.isNull(_columnIndexOfViewport)) {
            _tmpLocation = null
          } else {
            val _tmpAddress1: String = statement.getText(_columnIndexOfAddress1)
            val _tmpAddress2: String? =
                if (statement.isNull(_columnIndexOfAddress2)) null else statement.getText(_columnIndexOfAddress2)
            val _tmpLongitude: Double = statement.getDouble(_columnIndexOfLongitude)
            val _tmpLatitude: Double = statement.getDouble(_columnIndexOfLatitude)
            val _tmpViewport: Double = statement.getDouble(_columnIndexOfViewport)
            _tmpLocation = LocationTable(_tmpAddress1, _tmpAddress2, _tmpLongitude, _tmpLatitude,
                _tmpViewport)
          }
          val _item: EventTable = EventTable(_tmpId, _tmpEventUuid, _tmpDate, _tmpCloudId, _tmpCloudInSync,
              _tmpDeleted, _tmpLocalLastModified, _tmpCloudLastModified, _tmpLocation, _tmpNote, _tmpStartTime,
              _tmpEndTime, _tmpEndDate, _tmpAllDay, _tmpType, _tmpTitle, _tmpRecurrenceRule,
              _tmpTemplateId, _tmpCalendarId, _tmpOwnerUserId, null)
          // Always present, because the first pass seeded a list for this event id.
          val _tmpBreaksCollection: List<BreakTable> =
              checkNotNull(_collectionBreak.get(statement.getLong(_columnIndexOfId)))
          val _tmpKey_5: Long?
          if (statement.isNull(_columnIndexOfTemplateId)) {
            _tmpKey_5 = null
          } else {
            _tmpKey_5 = statement.getLong(_columnIndexOfTemplateId)
          }
          val _tmpTemplate: TemplateTableForEvent?
          if (_tmpKey_5 != null) {
            // A template id with no fetched row reads back as the null placeholder.
            _tmpTemplate = _collectionTemplate.get(_tmpKey_5)
          } else {
            _tmpTemplate = null
          }
          val _tmpKey_6: Long?
          if (statement.isNull(_columnIndexOfCalendarId)) {
            _tmpKey_6 = null
          } else {
            _tmpKey_6 = statement.getLong(_columnIndexOfCalendarId)
          }
          val _tmpCalendar: CalendarTable? = if (_tmpKey_6 != null) _collectionCalendar.get(_tmpKey_6) else null
          val _tmpNotifications: List<NotificationTable> =
              checkNotNull(_collectionNotification.get(statement.getLong(_columnIndexOfId)))
          val _tmpKey_7: String?
          if (statement.isNull(_columnIndexOfOwnerUserId)) {
            _tmpKey_7 = null
          } else {
            _tmpKey_7 = statement.getText(_columnIndexOfOwnerUserId)
          }
          // Keyed by the raw owner text. A missing owner row yields null.
          val _tmpOwnerUser: OwnerUserTable? = if (_tmpKey_7 != null) _collectionOwnerUser.get(_tmpKey_7) else null
          _result.add(EventWithRelations(_item, _tmpBreaksCollection, _tmpTemplate, _tmpCalendar,
              _tmpNotifications, _tmpOwnerUser))
        }
        _result
      } finally {
        statement.close()
      }
    }
  }
}
