package app.zentalin.event.data.db

import androidx.collection.LongSparseArray
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.common.data.room.DatabaseTypeConverters
import app.zentalin.event.domain.models.EventType
import app.zentalin.shared.data.db.LocationTable
import app.zentalin.shared.data.db.NotificationTable
import java.util.Date

/**
 * This DAO runs each query on the given connection through the private helpers below.
 */
public class EventDao_Impl(
  __db: RoomDatabase,
) : EventDao() {
  private val insertAdapterOfBreakTable: EntityInsertAdapter<BreakTable> = object :
      EntityInsertAdapter<BreakTable>() {
    // With OR REPLACE, a row that conflicts on a key replaces the stored row instead of making the
    // insert fail.
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `break` (`id`,`eventUuid`,`startTime`,`endTime`) VALUES (?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: BreakTable) {
      // A null id is bound as NULL, which leaves the table's key rule to choose the id.
      val _tmp: Long? = entity.id
      if (_tmp == null) {
        statement.bindNull(1)
      } else {
        statement.bindLong(1, _tmp)
      }
      statement.bindText(2, entity.eventUuid)
      statement.bindDouble(3, entity.startTime)
      statement.bindDouble(4, entity.endTime)
    }
  }

  private val insertAdapterOfNotificationTable: EntityInsertAdapter<NotificationTable> = object :
      EntityInsertAdapter<NotificationTable>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `notification` (`id`,`notificationUuid`,`direction`,`origin`,`offset`,`date`,`eventId`,`templateId`) VALUES (?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: NotificationTable) {
      val _tmp: Long? = entity.id
      if (_tmp == null) {
        statement.bindNull(1)
      } else {
        statement.bindLong(1, _tmp)
      }
      statement.bindText(2, entity.notificationUuid)
      // direction and origin are Ints widened to Long for binding, so no value is lost.
      statement.bindLong(3, entity.direction.toLong())
      statement.bindLong(4, entity.origin.toLong())
      statement.bindDouble(5, entity.offset)
      // The converter may return null. In that case the column is stored as NULL, not a timestamp.
      val _tmp_1: Long? = DatabaseTypeConverters.dateToTimestamp(entity.date)
      if (_tmp_1 == null) {
        statement.bindNull(6)
      } else {
        statement.bindLong(6, _tmp_1)
      }
      val _tmp_2: Long? = entity.eventId
      if (_tmp_2 == null) {
        statement.bindNull(7)
      } else {
        statement.bindLong(7, _tmp_2)
      }
      val _tmp_3: Long? = entity.templateId
      if (_tmp_3 == null) {
        statement.bindNull(8)
      } else {
        statement.bindLong(8, _tmp_3)
      }
    }
  }

  // Statement bodies run on the connection by the DAO's queries and inserts.
  private companion object {
    /**
     * The whole list is written through the break adapter on the given connection, one OR REPLACE
     * insert per entity.
     */
    private fun insertBreakTable(
      _this: EventDao_Impl,
      entity: List<BreakTable>,
      _connection: SQLiteConnection,
    ): Unit = _this.insertAdapterOfBreakTable.insert(_connection, entity)

    private fun queryEventsWithNotifications(
      _sql: String,
      calendarId: Int,
      now: Int,
      _this: EventDao_Impl,
      _connection: SQLiteConnection,
    ): List<EventWithNotifications> {
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Argument indexes start at 1. calendarId fills the first placeholder in _sql and now
        // fills the second, so the SQL must use them in that order.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, calendarId.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, now.toLong())
        // This throws if the result has no column with this name, so the SELECT must return every
        // column listed here.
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
        val _columnIndexOfAddress1: Int = getColumnIndexOrThrow(_stmt, "location_address1")
        val _columnIndexOfAddress2: Int = getColumnIndexOrThrow(_stmt, "location_address2")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "location_longitude")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "location_latitude")
        val _columnIndexOfViewport: Int = getColumnIndexOrThrow(_stmt, "location_viewport")
        // Both maps are keyed by the Long ids read in the first pass. They are filled by the
        // relation fetches before the second pass.
        val _collectionCalendar: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
        val _collectionNotifications: LongSparseArray<MutableList<NotificationTable>> =
            LongSparseArray<MutableList<NotificationTable>>()
        // First pass collects the relation keys, the second builds the results.
        while (_stmt.step()) {
          val _tmpKey: Long?
          if (_stmt.isNull(_columnIndexOfCalendarId)) {
            _tmpKey = null
          } else {
            _tmpKey = _stmt.getLong(_columnIndexOfCalendarId)
          }
          if (_tmpKey != null) {
            // Each key is stored with a null placeholder, and the calendar fetch fills it in. If
            // no calendar is found for an id, its entry stays null and the event gets a null
            // calendar.
            _collectionCalendar.put(_tmpKey, null)
          }
          val _tmpKey_1: Long = _stmt.getLong(_columnIndexOfId)
          // Every event id gets its own list, even when it has no notifications. An event with
          // none therefore gets an empty list, not null, and a duplicate id reuses the list it
          // already has.
          if (!_collectionNotifications.containsKey(_tmpKey_1)) {
            _collectionNotifications.put(_tmpKey_1, mutableListOf<NotificationTable>())
          }
        }
        // Rewind to the first row so the second loop reads the same rows again. The relation maps
        // must be filled before that loop starts.
        _stmt.reset()
        _this.__fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection,
            _collectionCalendar)
        _this.__fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(_connection,
            _collectionNotifications)
        val _result: MutableList<EventWithNotifications> = mutableListOf<EventWithNotifications>()
        while (_stmt.step()) {
          val _tmpEvent: EventTable
          val _tmpId: Long = _stmt.getLong(_columnIndexOfId)
          val _tmpEventUuid: String
          _tmpEventUuid = _stmt.getText(_columnIndexOfEventUuid)
          val _tmpDate: Int
          // The date column is read as a Long and narrowed to Int, so values outside the Int range
          // wrap. For example, 4294967301 (2^32 + 5) becomes 5.
          _tmpDate = _stmt.getLong(_columnIndexOfDate).toInt()
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          // Any nonzero stored value reads as true, and only 0 reads as false.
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
          // The stored Int is turned into an EventType by the shared converter, so the same
          // mapping must be used when writing.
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
          // Location is null only when all five location columns are null. If any one of them has
          // a value, a LocationTable is built.
          val _tmpLocation: LocationTable?
          if (_stmt.isNull(_columnIndexOfAddress1) && _stmt.isNull(_columnIndexOfAddress2) &&
              _stmt.isNull(_columnIndexOfLongitude) && _stmt.isNull(_columnIndexOfLatitude) &&
              _stmt.isNull(_columnIndexOfViewport)) {
            _tmpLocation = null
          } else {
            val _tmpAddress1: String
            _tmpAddress1 = _stmt.getText(_columnIndexOfAddress1)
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
                LocationTable(_tmpAddress1, _tmpAddress2, _tmpLongitude, _tmpLatitude, _tmpViewport)
          }
          _tmpEvent = EventTable(_tmpId, _tmpEventUuid, _tmpDate, _tmpCloudId, _tmpCloudInSync,
              _tmpDeleted, _tmpLocalLastModified, _tmpCloudLastModified, _tmpLocation, _tmpNote,
              _tmpStartTime, _tmpEndTime, _tmpEndDate, _tmpAllDay, _tmpType, _tmpTitle,
              _tmpRecurrenceRule, _tmpTemplateId, _tmpCalendarId, _tmpOwnerUserId)
          // calendarId is read again so that its calendar can be looked up in the map filled
          // between the passes.
          val _tmpCalendarId_1: Long?
          if (_stmt.isNull(_columnIndexOfCalendarId)) {
            _tmpCalendarId_1 = null
          } else {
            _tmpCalendarId_1 = _stmt.getLong(_columnIndexOfCalendarId)
          }
          val _tmpCalendar: CalendarTable?
          if (_tmpCalendarId_1 != null) {
            _tmpCalendar = _collectionCalendar.get(_tmpCalendarId_1)
          } else {
            _tmpCalendar = null
          }
          val _tmpNotificationsCollection: MutableList<NotificationTable>? =
              _collectionNotifications.get(_stmt.getLong(_columnIndexOfId))
          // A list was created for every id seen in the first pass, so a null here means the map
          // no longer matches the rows being read.
          if (_tmpNotificationsCollection == null) {
            error("Required value was null.")
          }
          _result.add(EventWithNotifications(_tmpEvent, _tmpCalendar, _tmpNotificationsCollection))
        }
        return _result
      } finally {
        _stmt.close()
      }
    }

    /**
     * The whole list is written through the notification adapter, so each row follows its OR
     * REPLACE rule.
     */
    private fun insertNotificationTable(
      _this: EventDao_Impl,
      entity: List<NotificationTable>,
      _connection: SQLiteConnection,
    ): Unit = _this.insertAdapterOfNotificationTable.insert(_connection, entity)

    /**
     * Each id is bound in list order from index 1, and a null id is bound as NULL. The SQL needs
     * exactly ids.size placeholders. The statement is stepped once, no rows are read, and it is
     * closed even if a step fails.
     */
    private fun bindIdsAndStep(
      _sql: String,
      ids: List<Long?>,
      _connection: SQLiteConnection,
    ) {
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: Long? in ids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex)
          } else {
            _stmt.bindLong(_argIndex, _item)
          }
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }

    private fun queryNotificationsWithTemplate(
      _sql: String,
      dateFrom: Date,
      now: Int,
      _this: EventDao_Impl,
      _connection: SQLiteConnection,
    ): List<NotificationWithEventAndTemplate> {
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // dateFrom fills the first placeholder and now fills the second. A null timestamp from the
        // converter is bound as NULL.
        var _argIndex: Int = 1
        val _tmp: Long? = DatabaseTypeConverters.dateToTimestamp(dateFrom)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, _tmp)
        }
        _argIndex = 2
        _stmt.bindLong(_argIndex, now.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNotificationUuid: Int = getColumnIndexOrThrow(_stmt, "notificationUuid")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfOrigin: Int = getColumnIndexOrThrow(_stmt, "origin")
        val _columnIndexOfOffset: Int = getColumnIndexOrThrow(_stmt, "offset")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "templateId")
        val _collectionEvent: LongSparseArray<EventWithTemplate?> = LongSparseArray<EventWithTemplate?>()
        while (_stmt.step()) {
          val _tmpKey: Long?
          if (_stmt.isNull(_columnIndexOfEventId)) {
            _tmpKey = null
          } else {
            _tmpKey = _stmt.getLong(_columnIndexOfEventId)
          }
          if (_tmpKey != null) {
            // This is a placeholder for the event fetch to fill. A notification with a null
            // eventId adds no key and gets a null event.
            _collectionEvent.put(_tmpKey, null)
          }
        }
        // As above, the rows are read twice, and the event relation is fetched between the two
        // passes.
        _stmt.reset()
        _this.__fetchRelationshipeventAsappZentalinEventDataDbEventWithTemplate(_connection,
            _collectionEvent)
        val _result: MutableList<NotificationWithEventAndTemplate> =
            mutableListOf<NotificationWithEventAndTemplate>()
        while (_stmt.step()) {
          val _tmpNotification: NotificationTable
          // The id is read with getLong, so a NULL id column would read as 0 instead of null.
          val _tmpId: Long? = _stmt.getLong(_columnIndexOfId)
          val _tmpNotificationUuid: String
          _tmpNotificationUuid = _stmt.getText(_columnIndexOfNotificationUuid)
          val _tmpDirection: Int
          _tmpDirection = _stmt.getLong(_columnIndexOfDirection).toInt()
          val _tmpOrigin: Int
          _tmpOrigin = _stmt.getLong(_columnIndexOfOrigin).toInt()
          val _tmpOffset: Double
          _tmpOffset = _stmt.getDouble(_columnIndexOfOffset)
          val _tmpDate: Date?
          val _tmp_1: Long?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfDate)
          }
          // A NULL date column is passed as null to the converter.
          _tmpDate = DatabaseTypeConverters.timestampToDate(_tmp_1)
          val _tmpEventId: Long?
          if (_stmt.isNull(_columnIndexOfEventId)) {
            _tmpEventId = null
          } else {
            _tmpEventId = _stmt.getLong(_columnIndexOfEventId)
          }
          val _tmpTemplateId: Long?
          if (_stmt.isNull(_columnIndexOfTemplateId)) {
            _tmpTemplateId = null
          } else {
            _tmpTemplateId = _stmt.getLong(_columnIndexOfTemplateId)
          }
          _tmpNotification = NotificationTable(_tmpId, _tmpNotificationUuid, _tmpDirection,
              _tmpOrigin, _tmpOffset, _tmpDate, _tmpEventId, _tmpTemplateId)
          val _tmpEventId_1: Long?
          if (_stmt.isNull(_columnIndexOfEventId)) {
            _tmpEventId_1 = null
          } else {
            _tmpEventId_1 = _stmt.getLong(_columnIndexOfEventId)
          }
          val _tmpEventWithTemplate: EventWithTemplate?
          if (_tmpEventId_1 != null) {
            _tmpEventWithTemplate = _collectionEvent.get(_tmpEventId_1)
          } else {
            _tmpEventWithTemplate = null
          }
          _result.add(NotificationWithEventAndTemplate(_tmpNotification, _tmpEventWithTemplate))
        }
        return _result
      } finally {
        _stmt.close()
      }
    }

    /**
     * This binds and steps the same way as bindIdsAndStep: ids in list order from index 1, null as
     * NULL, one step, and the statement is always closed.
     */
    private fun bindIdsAndStepAgain(
      _sql: String,
      ids: List<Long?>,
      _connection: SQLiteConnection,
    ) {
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: Long? in ids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex)
          } else {
            _stmt.bindLong(_argIndex, _item)
          }
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }

  }
}
