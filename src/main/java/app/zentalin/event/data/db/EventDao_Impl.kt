package app.zentalin.event.data.db

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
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
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implementation of EventDao. Each read uses one prepared statement, with relations loaded in
 * batches between two passes over the result rows.
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
public class EventDao_Impl : EventDao() {
  private val db: RoomDatabase

  private val insertAdapterOfEventTable: EntityInsertAdapter<EventTable>

  private val insertAdapterOfEventTable_1: EntityInsertAdapter<EventTable>

  private val insertAdapterOfBreakTable: EntityInsertAdapter<BreakTable>

  private val insertAdapterOfNotificationTable: EntityInsertAdapter<NotificationTable>

  private val deleteAdapterOfEventTable: EntityDeleteOrUpdateAdapter<EventTable>

  private val updateAdapterOfEventTable: EntityDeleteOrUpdateAdapter<EventTable>

  private val updateAdapterOfEventTable_1: EntityDeleteOrUpdateAdapter<EventTable>

  private val updateAdapterOfBreakTable: EntityDeleteOrUpdateAdapter<BreakTable>

  private val updateAdapterOfNotificationTable: EntityDeleteOrUpdateAdapter<NotificationTable>

  /**
   * Returns the row id SQLite assigned to the inserted row.
   */
  override suspend fun insertEventTableAndReturnId(`value`: EventTable): Long =
      performSuspending(db, false, true) { _connection ->
        insertAdapterOfEventTable.insertAndReturnId(_connection, value)
      }

  /**
   * Emits every non-deleted event with its breaks, template, calendar, notifications and owner,
   * filtered and ordered by the four int arguments.
   */
  override fun observeEventsWithRelations(
    accountType: Int,
    ownerMode: Int,
    mode: Int,
    orderModus: Int,
  ): Flow<MutableList<EventWithRelations>> {
    // With accountType 0 and ownerMode 0, only events without an owner pass. With mode 1, only
    // events with an owner pass. If both hold, both kinds pass, and if neither holds the result is
    // empty. Each CASE yields NULL for every row when its test fails, so that sort key has no
    // effect and only the keys whose placeholder matches decide the order. The LEFT JOIN adds no
    // selected columns, and DISTINCT keeps one row per event even if the join repeats it.
    val _sql: String =
        "SELECT DISTINCT e.* FROM EventTable e " +
                "LEFT JOIN CalendarTable c ON e.calendarId = c.id " +
                "WHERE e.deleted = 0 AND ((? = 0 AND ? = 0 AND e.ownerUserId IS NULL) OR (? = 1 AND e.ownerUserId IS NOT NULL)) " +
                "ORDER BY CASE WHEN ? = 0 THEN e.date END ASC, CASE WHEN ? = 0 THEN e.startTime END ASC, " +
                "CASE WHEN ? = 1 THEN e.date END DESC, CASE WHEN ? = 1 THEN e.startTime END DESC, " +
                "CASE WHEN ? = 1 THEN e.id END DESC"
    // The flow re-runs the whole query when any listed table changes. Edits to breaks,
    // notifications, calendars or owners re-emit the list, not just edits to events.
    return createFlow(db, false, arrayOf(
      "BreakTable",
      "TemplateTable",
      "CalendarTable",
      "NotificationTable",
      "OwnerUserTable",
      "EventTable"
    )) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Arguments bind by position only: index n fills the nth ? in _sql, counting the three in
        // WHERE and then the five in ORDER BY. Moving or adding a clause in the string shifts
        // every later index, so the bind list has to change with it.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, accountType.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, ownerMode.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, mode.toLong())
        _argIndex = 4
        _stmt.bindLong(_argIndex, orderModus.toLong())
        _argIndex = 5
        _stmt.bindLong(_argIndex, ownerMode.toLong())
        _argIndex = 6
        _stmt.bindLong(_argIndex, accountType.toLong())
        _argIndex = 7
        _stmt.bindLong(_argIndex, orderModus.toLong())
        _argIndex = 8
        _stmt.bindLong(_argIndex, ownerMode.toLong())
        // Columns are found by name once per query, so their order in e.* does not matter. A
        // renamed column makes getColumnIndexOrThrow throw here before any row is read.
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
        val _collectionBreaks: LongSparseArray<ArrayList<BreakTable>> =
            LongSparseArray<ArrayList<BreakTable>>()
        val _collectionTemplateTableForEvent: LongSparseArray<TemplateTableForEvent?> =
            LongSparseArray<TemplateTableForEvent?>()
        val _collectionCalendarTable: LongSparseArray<CalendarTable?> =
            LongSparseArray<CalendarTable?>()
        val _collectionNotifications: LongSparseArray<ArrayList<NotificationTable>> =
            LongSparseArray<ArrayList<NotificationTable>>()
        val _collectionOwnerUserTable: ArrayMap<String, OwnerUserTable?> = ArrayMap<String,
            OwnerUserTable?>()
        // First pass collects the relation keys, the second pass builds the rows.
        while (_stmt.step()) {
          val _key: Long = _stmt.getLong(_columnIndexOfId)
          // Breaks and notifications get an empty list per event id up front. An event with no
          // such rows still gets an empty list, and the checkNotNull lookups in the second pass
          // cannot fail. The containsKey guard keeps a list already made for that id from being
          // replaced.
          if (!_collectionBreaks.containsKey(_key)) {
            _collectionBreaks.put(_key, arrayListOf<BreakTable>())
          }
          val _key_1: Long? = if (_stmt.isNull(_columnIndexOfTemplateId)) null else
              _stmt.getLong(_columnIndexOfTemplateId)
          if (_key_1 != null) {
            // Only the key is recorded here, and the value stays null until the relation is
            // loaded. A null templateId adds no entry. Several events sharing one template add a
            // single key, so that template is loaded once.
            _collectionTemplateTableForEvent.put(_key_1, null)
          }
          val _key_2: Long? = if (_stmt.isNull(_columnIndexOfCalendarId)) null else
              _stmt.getLong(_columnIndexOfCalendarId)
          if (_key_2 != null) {
            // Same as the template key: a null calendarId adds nothing, and a calendar shared by
            // many events is loaded once.
            _collectionCalendarTable.put(_key_2, null)
          }
          val _key_3: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionNotifications.containsKey(_key_3)) {
            _collectionNotifications.put(_key_3, arrayListOf<NotificationTable>())
          }
          val _key_4: String? = if (_stmt.isNull(_columnIndexOfOwnerUserId)) null else
              _stmt.getText(_columnIndexOfOwnerUserId)
          if (_key_4 != null) {
            // Owner keys are text, hence an ArrayMap instead of a LongSparseArray. A null
            // ownerUserId adds no entry.
            _collectionOwnerUserTable.put(_key_4, null)
          }
        }
        // reset rewinds the statement to before its first row and keeps the bound arguments, so
        // the second loop reads the same rows again. Without it, step() would return false at once
        // and the list would be empty.
        _stmt.reset()
        // All keys are known only after the first pass, so each relation is loaded here in one
        // batch for every row. This has to happen before the second pass, which only reads these
        // maps.
        __fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(_connection, _collectionBreaks)
        __fetchRelationshiptemplateAsappZentalinTemplatesDataDbTemplateTableForEvent(_connection,
            _collectionTemplateTableForEvent)
        __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection,
            _collectionCalendarTable)
        __fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(_connection,
            _collectionNotifications)
        __fetchRelationshipownerUserAsappZentalinSharingDataDbOwnerUserTable(_connection,
            _collectionOwnerUserTable)
        val _result: MutableList<EventWithRelations> = mutableListOf<EventWithRelations>()
        // Rows are added in the order the ORDER BY produced, and _result keeps that order.
        while (_stmt.step()) {
          val _item: EventWithRelations
          val _tmpEvent: EventTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEventUuid: String
          _tmpEventUuid = _stmt.getText(_columnIndexOfEventUuid)
          val _tmpDate: Int
          // The stored 64-bit value is narrowed with toInt(), so anything outside the Int range
          // wraps: 3_000_000_000 becomes -1_294_967_296.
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
          // Zero maps to false and any other integer to true, so a stored 2 reads as true.
          _tmpCloudInSync = _tmp != 0
          val _tmpDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          // Always false in this result, since the WHERE clause keeps only rows with deleted = 0.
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
          _tmpOwnerUserId = if (_stmt.isNull(_columnIndexOfOwnerUserId)) null else
              OwnerUserId(_stmt.getText(_columnIndexOfOwnerUserId))
          // The embedded location is null only when all five location_ columns are NULL. One
          // non-null column is enough to build a LocationTable.
          val _tmpLocation: LocationTable?
          _tmpLocation = if (_stmt.isNull(_columnIndexOfAddress1)
                && _stmt.isNull(_columnIndexOfAddress2) && _stmt.isNull(_columnIndexOfLongitude)
                && _stmt.isNull(_columnIndexOfLatitude) && _stmt.isNull(_columnIndexOfViewport)) {
            null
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
            LocationTable(_tmpAddress1, _tmpAddress2, _tmpLongitude, _tmpLatitude,
                _tmpViewport)
          }
          _tmpEvent = EventTable(_tmpId, _tmpEventUuid, _tmpDate, _tmpCloudId, _tmpCloudInSync,
              _tmpDeleted, _tmpLocalLastModified, _tmpCloudLastModified, _tmpLocation, _tmpNote,
              _tmpStartTime, _tmpEndTime, _tmpEndDate, _tmpAllDay, _tmpType, _tmpTitle,
              _tmpRecurrenceRule, _tmpTemplateId, _tmpCalendarId, _tmpOwnerUserId)
          val _tmpBreaksCollectionKey: Long
          _tmpBreaksCollectionKey = _stmt.getLong(_columnIndexOfId)
          val _tmpBreaksCollection: List<BreakTable> =
              checkNotNull(_collectionBreaks.get(_tmpBreaksCollectionKey))
          val _tmpEventKey: Long?
          if (_stmt.isNull(_columnIndexOfTemplateId)) {
            _tmpEventKey = null
          } else {
            _tmpEventKey = _stmt.getLong(_columnIndexOfTemplateId)
          }
          val _tmpEventCollection: TemplateTableForEvent?
          if (_tmpEventKey != null) {
            // Yields null when no template was stored for this key, so a templateId with no
            // matching row gives a null template rather than an error.
            _tmpEventCollection = _collectionTemplateTableForEvent.get(_tmpEventKey)
          } else {
            _tmpEventCollection = null
          }
          val _tmpCalendarKey: Long?
          if (_stmt.isNull(_columnIndexOfCalendarId)) {
            _tmpCalendarKey = null
          } else {
            _tmpCalendarKey = _stmt.getLong(_columnIndexOfCalendarId)
          }
          val _tmpCalendarCollection: CalendarTable?
          if (_tmpCalendarKey != null) {
            _tmpCalendarCollection = _collectionCalendarTable.get(_tmpCalendarKey)
          } else {
            _tmpCalendarCollection = null
          }
          val _tmpNotificationsCollectionKey: Long
          _tmpNotificationsCollectionKey = _stmt.getLong(_columnIndexOfId)
          val _tmpNotificationsCollection: List<NotificationTable> =
              checkNotNull(_collectionNotifications.get(_tmpNotificationsCollectionKey))
          val _tmpOwnerUserTableCollectionKey: String?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmpOwnerUserTableCollectionKey = null
          } else {
            _tmpOwnerUserTableCollectionKey = _stmt.getText(_columnIndexOfOwnerUserId)
          }
          val _tmpOwnerUserTableCollection: OwnerUserTable?
          if (_tmpOwnerUserTableCollectionKey != null) {
            _tmpOwnerUserTableCollection =
                _collectionOwnerUserTable.get(_tmpOwnerUserTableCollectionKey)
          } else {
            _tmpOwnerUserTableCollection = null
          }
          _item = EventWithRelations(_tmpEvent, _tmpBreaksCollection, _tmpEventCollection,
              _tmpCalendarCollection, _tmpNotificationsCollection, _tmpOwnerUserTableCollection)
          _result.add(_item)
        }
        // An empty list, never null, when no rows pass the filter.
        _result
      } finally {
        // Closed in finally so the statement is released even when a column lookup or conversion
        // throws. Each flow emission prepares its own statement.
        _stmt.close()
      }
    }
  }

  /**
   * Returns one non-deleted event with this uuid, with its relations, or null.
   */
  override suspend fun getFirstEventWithRelations(
    eventUuid: String,
    ownerUserId: OwnerUserId?,
  ): EventWithRelations? {
    // Passing null for ownerUserId turns off the owner filter, because ? IS NULL is then true for
    // every row, so the event with that uuid is found whatever its owner. A non-null value matches
    // only rows with that owner. LIMIT 1 without ORDER BY leaves open which row comes back if
    // several match.
    val _sql: String = "SELECT * FROM EventTable WHERE eventUuid = ? AND (ownerUserId = ? OR ? IS NULL) AND deleted = 0 LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Slots 2 and 3 both carry ownerUserId, once for the equality and once for the IS NULL
        // test, so they must always get the same value.
        _stmt.bindText(_argIndex, eventUuid)
        _argIndex = 2
        val _tmp: OwnerUserId? = ownerUserId
        val _tmp_1: String?
        _tmp_1 = if (_tmp == null) null else _tmp.data
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp_1)
        }
        _argIndex = 3
        val _tmp_2: OwnerUserId? = ownerUserId
        val _tmp_3: String?
        _tmp_3 = if (_tmp_2 == null) null else _tmp_2.data
        if (_tmp_3 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp_3)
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
        val _columnIndexOfAddress1: Int = getColumnIndexOrThrow(_stmt, "location_address1")
        val _columnIndexOfAddress2: Int = getColumnIndexOrThrow(_stmt, "location_address2")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "location_longitude")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "location_latitude")
        val _columnIndexOfViewport: Int = getColumnIndexOrThrow(_stmt, "location_viewport")
        val _collectionBreaks: LongSparseArray<ArrayList<BreakTable>> =
            LongSparseArray<ArrayList<BreakTable>>()
        val _collectionTemplateTableForEvent: LongSparseArray<TemplateTableForEvent?> =
            LongSparseArray<TemplateTableForEvent?>()
        val _collectionCalendarTable: LongSparseArray<CalendarTable?> =
            LongSparseArray<CalendarTable?>()
        val _collectionNotifications: LongSparseArray<ArrayList<NotificationTable>> =
            LongSparseArray<ArrayList<NotificationTable>>()
        val _collectionOwnerUserTable: ArrayMap<String, OwnerUserTable?> = ArrayMap<String,
            OwnerUserTable?>()
        // First pass collects the relation keys, the second step builds the row.
        while (_stmt.step()) {
          val _key: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionBreaks.containsKey(_key)) {
            _collectionBreaks.put(_key, arrayListOf<BreakTable>())
          }
          val _key_1: Long? = if (_stmt.isNull(_columnIndexOfTemplateId)) null else
              _stmt.getLong(_columnIndexOfTemplateId)
          if (_key_1 != null) {
            _collectionTemplateTableForEvent.put(_key_1, null)
          }
          val _key_2: Long? = if (_stmt.isNull(_columnIndexOfCalendarId)) null else
              _stmt.getLong(_columnIndexOfCalendarId)
          if (_key_2 != null) {
            _collectionCalendarTable.put(_key_2, null)
          }
          val _key_3: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionNotifications.containsKey(_key_3)) {
            _collectionNotifications.put(_key_3, arrayListOf<NotificationTable>())
          }
          val _key_4: String? = if (_stmt.isNull(_columnIndexOfOwnerUserId)) null else
              _stmt.getText(_columnIndexOfOwnerUserId)
          if (_key_4 != null) {
            _collectionOwnerUserTable.put(_key_4, null)
          }
        }
        // Rewinds for the read below while keeping the bound arguments. Without it, step() would
        // return false and _result would always be null.
        _stmt.reset()
        __fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(_connection, _collectionBreaks)
        __fetchRelationshiptemplateAsappZentalinTemplatesDataDbTemplateTableForEvent(_connection,
            _collectionTemplateTableForEvent)
        __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection,
            _collectionCalendarTable)
        __fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(_connection,
            _collectionNotifications)
        __fetchRelationshipownerUserAsappZentalinSharingDataDbOwnerUserTable(_connection,
            _collectionOwnerUserTable)
        val _result: EventWithRelations?
        if (_stmt.step()) {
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
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp_4 != 0
          val _tmpDeleted: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          // Always false here for the same reason as in the list query: only rows with deleted = 0
          // are selected.
          _tmpDeleted = _tmp_5 != 0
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
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfAllDay).toInt()
          _tmpAllDay = _tmp_6 != 0
          val _tmpType: EventType
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfType).toInt()
          _tmpType = DatabaseTypeConverters.toEventType(_tmp_7)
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
          _tmpOwnerUserId = if (_stmt.isNull(_columnIndexOfOwnerUserId)) null else
              OwnerUserId(_stmt.getText(_columnIndexOfOwnerUserId))
          val _tmpLocation: LocationTable?
          _tmpLocation = if (_stmt.isNull(_columnIndexOfAddress1)
                && _stmt.isNull(_columnIndexOfAddress2) && _stmt.isNull(_columnIndexOfLongitude)
                && _stmt.isNull(_columnIndexOfLatitude) && _stmt.isNull(_columnIndexOfViewport)) {
            null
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
            LocationTable(_tmpAddress1, _tmpAddress2, _tmpLongitude, _tmpLatitude,
                _tmpViewport)
          }
          _tmpEvent = EventTable(_tmpId, _tmpEventUuid, _tmpDate, _tmpCloudId, _tmpCloudInSync,
              _tmpDeleted, _tmpLocalLastModified, _tmpCloudLastModified, _tmpLocation, _tmpNote,
              _tmpStartTime, _tmpEndTime, _tmpEndDate, _tmpAllDay, _tmpType, _tmpTitle,
              _tmpRecurrenceRule, _tmpTemplateId, _tmpCalendarId, _tmpOwnerUserId)
          val _tmpBreaksCollectionKey: Long
          _tmpBreaksCollectionKey = _stmt.getLong(_columnIndexOfId)
          val _tmpBreaksCollection: List<BreakTable> =
              checkNotNull(_collectionBreaks.get(_tmpBreaksCollectionKey))
          val _tmpEventKey: Long?
          if (_stmt.isNull(_columnIndexOfTemplateId)) {
            _tmpEventKey = null
          } else {
            _tmpEventKey = _stmt.getLong(_columnIndexOfTemplateId)
          }
          val _tmpEventCollection: TemplateTableForEvent?
          if (_tmpEventKey != null) {
            _tmpEventCollection = _collectionTemplateTableForEvent.get(_tmpEventKey)
          } else {
            _tmpEventCollection = null
          }
          val _tmpCalendarKey: Long?
          if (_stmt.isNull(_columnIndexOfCalendarId)) {
            _tmpCalendarKey = null
          } else {
            _tmpCalendarKey = _stmt.getLong(_columnIndexOfCalendarId)
          }
          val _tmpCalendarCollection: CalendarTable?
          if (_tmpCalendarKey != null) {
            _tmpCalendarCollection = _collectionCalendarTable.get(_tmpCalendarKey)
          } else {
            _tmpCalendarCollection = null
          }
          val _tmpNotificationsCollectionKey: Long
          _tmpNotificationsCollectionKey = _stmt.getLong(_columnIndexOfId)
          val _tmpNotificationsCollection: List<NotificationTable> =
              checkNotNull(_collectionNotifications.get(_tmpNotificationsCollectionKey))
          val _tmpOwnerUserTableCollectionKey: String?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmpOwnerUserTableCollectionKey = null
          } else {
            _tmpOwnerUserTableCollectionKey = _stmt.getText(_columnIndexOfOwnerUserId)
          }
          val _tmpOwnerUserTableCollection: OwnerUserTable?
          if (_tmpOwnerUserTableCollectionKey != null) {
            _tmpOwnerUserTableCollection =
                _collectionOwnerUserTable.get(_tmpOwnerUserTableCollectionKey)
          } else {
            _tmpOwnerUserTableCollection = null
          }
          _result = EventWithRelations(_tmpEvent, _tmpBreaksCollection, _tmpEventCollection,
              _tmpCalendarCollection, _tmpNotificationsCollection, _tmpOwnerUserTableCollection)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No converter instances are needed, since the only conversion here is called directly on
     * DatabaseTypeConverters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
