package app.zentalin.event.data.db

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.RoomSQLiteQuery.Companion.copyFrom
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performInTransactionSuspending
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
import app.zentalin.event.domain.models.EventType
import app.zentalin.shared.data.db.BreakTable
import app.zentalin.shared.data.db.LocationTable
import app.zentalin.shared.data.db.NotificationTable
import app.zentalin.sharing.data.db.OwnerUserTable
import app.zentalin.templates.data.db.TemplateTableForEvent
import java.util.Date
import kotlin.Unit
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * NAME_SHADOWING is silenced because the constructor parameter __db has the same name as the
 * private property that init copies it into. UNCHECKED_CAST covers casts such as ArrayList to
 * MutableList in the companion's relation mappers; ArrayList implements MutableList, so those
 * casts succeed.
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
public class EventDao_Impl(
  __db: RoomDatabase,
) : EventDao() {










  /**
   * Inserts one event and returns the row id that __insertAdapterOfEventTable reports. The
   * performSuspending flags are isReadOnly false and inTransaction true, so the insert runs on a
   * writer connection inside its own transaction. insertOrIgnore further down takes the same path
   * through the same adapter.
   */
  suspend fun insertEventTableAndReturnId(`value`: EventTable): Long =
      performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfEventTable.insertAndReturnId(_connection, value)
      }

  /**
   * Emits the full list of events, each with its breaks, template, calendar, notifications and
   * owner. It emits again after any write to the six tables named below, because createFlow
   * registers those names with the database's invalidation tracking. The second createFlow
   * argument is false here, so the key pass, the five relation fetches and the build pass run
   * without a surrounding transaction; the observe methods further down pass true.
   */
  fun observeEventsWithRelations(
    accountType: Int,
    ownerMode: Int,
    mode: Int,
    orderModus: Int,
  ): Flow<MutableList<EventWithRelations>> {
    // Soft-deleted rows never match. The WHERE keeps owner-less events when placeholders 1 and 2
    // are both 0, and owned events when placeholder 3 is 1. In ORDER BY, a CASE whose test fails
    // yields NULL for every row, and a key that is NULL everywhere leaves the order alone, so
    // placeholders 4 to 8 switch the five sort keys on or off. DISTINCT keeps an event once even
    // if the calendar join returns it more than once.
    val _sql: String =
        "SELECT DISTINCT e.* FROM event e " +
                "LEFT JOIN calendar c ON e.calendarId = c.id " +
                "WHERE e.deleted = 0 AND ((? = 0 AND ? = 0 AND e.ownerUserId IS NULL) OR (? = 1 AND e.ownerUserId IS NOT NULL)) " +
                "ORDER BY CASE WHEN ? = 0 THEN e.date END ASC, CASE WHEN ? = 0 THEN e.startTime END ASC, " +
                "CASE WHEN ? = 1 THEN e.date END DESC, CASE WHEN ? = 1 THEN e.startTime END DESC, " +
                "CASE WHEN ? = 1 THEN e.id END DESC"
    // Writing to any of break, template, calendar, notification, owner_user or event invalidates
    // this flow, and the whole block, both passes included, runs again for the next emission.
    return createFlow(__db, false, arrayOf(
      "break",
      "template",
      "calendar",
      "notification",
      "owner_user",
      "event"
    )) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The statement is prepared once per run, and all eight arguments are bound before the first
      // step. The finally below closes it on every exit path.
      try {
        // Placeholders are filled by position. The eight positions receive accountType, ownerMode,
        // mode, orderModus, ownerMode, accountType, orderModus and ownerMode, in that order.
        // Example: all four arguments 0 select owner-less events sorted by date, then startTime,
        // ascending. Positions 4 and 5 compare 0 = 0 and switch those keys on, while positions 6
        // to 8 test for 1 and switch their keys off.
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
        // Column indexes are resolved by name once per run. A missing column throws here, before
        // any row is read, so the reads below use their indexes without checking for -1. The five
        // location_ columns hold the embedded location.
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
        // One map per relation, keyed by the value the relation joins on: the event id for breaks
        // and notifications, and templateId, calendarId and ownerUserId for the single-row
        // relations. List maps start each key with an empty list and single-row maps start it with
        // null. The fetch methods fill these same objects in place, which is how their results
        // reach the build pass.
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
          // Only the first row with a given id creates its list. A later row with the same id
          // keeps that list, so both rows share one list and the break fetch fills it once.
          val _key: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionBreaks.containsKey(_key)) {
            _collectionBreaks.put(_key, arrayListOf<BreakTable>())
          }
          // A NULL templateId adds no key. The template fetch then never asks for that value, and
          // the build pass resolves the event's template straight to null. Putting null over a
          // null already stored, as a repeated templateId does, leaves the map unchanged.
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
          // Notifications are keyed by the event's own id, like breaks. The id column is simply
          // read again; the value equals _key.
          val _key_3: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionNotifications.containsKey(_key_3)) {
            _collectionNotifications.put(_key_3, arrayListOf<NotificationTable>())
          }
          // Owner keys are the raw ownerUserId text, so this map is keyed by String. The build
          // pass later wraps the same text in OwnerUserId for the event itself.
          val _key_4: String? = if (_stmt.isNull(_columnIndexOfOwnerUserId)) null else
              _stmt.getText(_columnIndexOfOwnerUserId)
          if (_key_4 != null) {
            _collectionOwnerUserTable.put(_key_4, null)
          }
        }
        // reset rewinds the statement to before its first row and keeps the bound arguments, so
        // the second loop steps through the same rows without rebinding. The fetches in between
        // prepare their own statements on the same connection while this one stays open.
        _stmt.reset()
        // Each fetch issues one IN query for the keys collected above and writes the rows into the
        // map. A map left empty by the first pass returns at once without preparing anything. The
        // five fetches do not depend on each other, but all of them must finish before the second
        // loop reads the maps.
        __fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(_connection, _collectionBreaks)
        __fetchRelationshiptemplateAsappZentalinTemplatesDataDbTemplateTableForEvent(_connection,
            _collectionTemplateTableForEvent)
        __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection,
            _collectionCalendarTable)
        __fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(_connection,
            _collectionNotifications)
        __fetchRelationshipownerUserAsappZentalinSharingDataDbOwnerUserTable(_connection,
            _collectionOwnerUserTable)
        // The list is mutable because the flow's element type is MutableList. It becomes the value
        // emitted for this run.
        val _result: MutableList<EventWithRelations> = mutableListOf<EventWithRelations>()
        // Second pass: each row becomes an EventTable, and its relations are then looked up under
        // the keys the first pass stored. Building a row therefore never triggers another query.
        while (_stmt.step()) {
          val _item: EventWithRelations
          val _tmpEvent: EventTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEventUuid: String
          _tmpEventUuid = _stmt.getText(_columnIndexOfEventUuid)
          val _tmpDate: Int
          // date is stored as an integer and narrowed with toInt, which keeps the low 32 bits of
          // any value outside the Int range; endDate below is read the same way.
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
          // SQLite has no boolean type, so any nonzero integer reads as true. 1, 2 and -1 all give
          // cloudInSync true, and only 0 gives false; deleted and allDay follow the same rule.
          _tmpCloudInSync = _tmp != 0
          val _tmpDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_1 != 0
          val _tmpLocalLastModified: Double
          // The two last-modified values are stored as floating-point numbers and read as Double
          // without any conversion.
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
          // The stored integer is handed to DatabaseTypeConverters.toEventType. What happens to a
          // number with no matching EventType is decided there, not here.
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
          // The embedded location is null only when all five location_ columns are NULL. If any
          // one is set, a LocationTable is built, with address2 kept nullable and the three
          // numbers read through getDouble. getDouble turns a NULL into 0.0 in SQLite; for
          // example, a row with only address1 set gets longitude, latitude and viewport of 0.0.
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
          // The arguments are positional, so their order must follow the EventTable constructor.
          // Location sits between cloudLastModified and note, not at the end where its columns
          // appear in the table.
          _tmpEvent = EventTable(_tmpId, _tmpEventUuid, _tmpDate, _tmpCloudId, _tmpCloudInSync,
              _tmpDeleted, _tmpLocalLastModified, _tmpCloudLastModified, _tmpLocation, _tmpNote,
              _tmpStartTime, _tmpEndTime, _tmpEndDate, _tmpAllDay, _tmpType, _tmpTitle,
              _tmpRecurrenceRule, _tmpTemplateId, _tmpCalendarId, _tmpOwnerUserId)
          val _tmpBreaksCollectionKey: Long
          _tmpBreaksCollectionKey = _stmt.getLong(_columnIndexOfId)
          // The first pass stored a list under every id, so checkNotNull fails only if this pass
          // reads an id the first pass did not. The list handed to the result is the same object
          // the break fetch filled, not a copy.
          val _tmpBreaksCollection: List<BreakTable> =
              checkNotNull(_collectionBreaks.get(_tmpBreaksCollectionKey))
          val _tmpEventKey: Long?
          if (_stmt.isNull(_columnIndexOfTemplateId)) {
            _tmpEventKey = null
          } else {
            _tmpEventKey = _stmt.getLong(_columnIndexOfTemplateId)
          }
          // A templateId with no row in template still finds the null that the first pass stored,
          // so a dangling key gives a null template rather than an error. Calendar and owner below
          // behave the same way.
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
          // The notification list follows the same rule as the break list: one exists for every id
          // the first pass read, so only a mismatch between the two passes makes this throw.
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
          // The six values go to EventWithRelations by position: event, breaks, template,
          // calendar, notifications, owner.
          _item = EventWithRelations(_tmpEvent, _tmpBreaksCollection, _tmpEventCollection,
              _tmpCalendarCollection, _tmpNotificationsCollection, _tmpOwnerUserTableCollection)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a mapper or a relation fetch throws.
        _stmt.close()
      }
    }
  }

  /**
   * Suspends until one non-deleted event with the given uuid has been read with all five
   * relations, or returns null if none matches. It runs read-only (true) and outside a transaction
   * (false).
   */
  suspend fun getFirstEventWithRelations(
    eventUuid: String,
    ownerUserId: OwnerUserId?,
  ): EventWithRelations? {
    // The owner test here differs from the other uuid lookups. A null ownerUserId binds NULL at
    // positions 2 and 3; ownerUserId = NULL is never true, but NULL IS NULL is, so events of every
    // owner pass. With "u1", the second test is false, so only rows owned by "u1" pass. LIMIT 1
    // without ORDER BY keeps whichever match SQLite returns first.
    val _sql: String = "SELECT * FROM event WHERE eventUuid = ? AND (ownerUserId = ? OR ? IS NULL) AND deleted = 0 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, eventUuid)
        _argIndex = 2
        // The OwnerUserId wrapper is unwrapped to its text before binding. The same value is bound
        // twice because the SQL uses it at two placeholders.
        val _tmp: OwnerUserId? = ownerUserId
        val _tmp_1: String?
        _tmp_1 = if (_tmp == null) null else _tmp.value
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp_1)
        }
        _argIndex = 3
        val _tmp_2: OwnerUserId? = ownerUserId
        val _tmp_3: String?
        _tmp_3 = if (_tmp_2 == null) null else _tmp_2.value
        if (_tmp_3 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp_3)
        }
        // Same by-name column lookup as the flow above. SELECT * supplies every event column, so
        // no lookup throws unless the table itself lacks the column.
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
          // With LIMIT 1, this loop sees at most one row. Each map therefore ends with at most one
          // key, and each relation fetch sends a one-placeholder IN query.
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
        // The rewind keeps the three bound arguments, so the step below returns the same single
        // row that the key pass saw.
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
          // This is the list stored for this id in the key pass. Both passes read the same single
          // row, so it is present.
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
          // The relation objects are attached to the single event here; the maps are dropped when
          // the block returns.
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

  /**
   * The handle that every run helper receives. It provides the connections, the transactions and
   * the invalidation tracking that createFlow listens to.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapter behind insertOrIgnore and insertEventTableAndReturnId. Its conflict handling is
   * defined in EventTableInsertAdapter, not in this file.
   */
  private val __insertAdapterOfEventTable: EntityInsertAdapter<EventTable>

  private val __insertAdapterOfEventTableAlt: EntityInsertAdapter<EventTable>

  /**
   * Reached only through insertBreakTable, which internalInsertBreaks calls on a write connection.
   */
  private val __insertAdapterOfBreakTable: EntityInsertAdapter<BreakTable>

  /**
   * Reached through insertNotificationTable when internalInsertNotifications runs.
   */
  private val __insertAdapterOfNotificationTable: EntityInsertAdapter<NotificationTable>

  /**
   * Delete adapter shared by delete(item), through deleteEventTable, and by delete(items), through
   * deleteEventTables.
   */
  private val __deleteAdapterOfEventTable: EntityDeleteOrUpdateAdapter<EventTable>

  /**
   * Update adapter behind both updateOrIgnore overloads, through performUpdateEvent and
   * performUpdateEvents.
   */
  private val __updateAdapterOfEventTable: EntityDeleteOrUpdateAdapter<EventTable>

  private val __updateAdapterOfEventTableAlt: EntityDeleteOrUpdateAdapter<EventTable>

  /**
   * Update adapter for breaks, reached from internalUpdateBreaks through performUpdateBreaks.
   */
  private val __updateAdapterOfBreakTable: EntityDeleteOrUpdateAdapter<BreakTable>

  /**
   * Update adapter for notifications, reached from internalUpdateNotifications through
   * updateNotificationTables.
   */
  private val __updateAdapterOfNotificationTable: EntityDeleteOrUpdateAdapter<NotificationTable>

  /**
   * Every adapter is created once per DAO instance and reused by every call. init runs before any
   * method can be called, so no field is read before it is set.
   */
  init {
    // this.__db is the property and the bare __db is the constructor parameter it shadows, which
    // is what the NAME_SHADOWING suppression above allows.
    this.__db = __db
    this.__insertAdapterOfEventTable = EventTableInsertAdapter()
    this.__insertAdapterOfEventTableAlt = EventTableInsertOrReplaceAdapter()
    this.__insertAdapterOfBreakTable = BreakTableInsertAdapter()
    this.__insertAdapterOfNotificationTable = NotificationTableInsertAdapter()
    this.__deleteAdapterOfEventTable = EventTableDeleteAdapter()
    this.__updateAdapterOfEventTable = EventTableUpdateOrIgnoreAdapter()
    this.__updateAdapterOfEventTableAlt = EventTableUpdateOrReplaceAdapter()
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
    // The SQL comes from the caller, so this method supplies only binding and mapping. The
    // caller's placeholder count has to match what is bound below.
    val _statement: SQLiteStatement = _connection.prepare(_sql)
    try {
      // value fills placeholder 1 and values fill positions 2 onward in list order, so the SQL
      // must contain exactly 1 + values.size placeholders. Example: findEventsInRangeFor with
      // types [1, 3] binds date at 1, 1 at 2 and 3 at 3. findEventsAtOrAfter passes an empty list
      // and binds only position 1.
      _statement.bindLong(1, value.toLong())
      var _argIndex = 2
      for (_item: Int in values) {
        _statement.bindLong(_argIndex, _item.toLong())
        _argIndex++
      }
      // All column indexes are resolved before the first step. The callers select every event
      // column, so a SELECT with fewer columns would throw here rather than mid-row.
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
      // One map per relation, filled in place by the fetch methods after the key pass.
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
        // Get-then-put inserts an empty list only for a new id. A repeated id keeps its first
        // list, the same effect the other mappers get with containsKey.
        val _orNewArrayList: ArrayList<BreakTable>? = _collectionBreak.get(_tmpKey)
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
          // containsKey guards the put. The stored value is null either way, so a repeated
          // templateId would leave the map unchanged even without the check.
          if (!_collectionTemplate.containsKey(_tmpKey_1)) {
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
          // Owners get no containsKey check; putting null over the null already stored for a
          // repeated owner changes nothing.
          _collectionOwnerUser.put(_tmpKey_4, null)
        }
      }
      // Rewind before fetching so that the build loop below can step through the same rows again
      // with the arguments still bound.
      _statement.reset()
      // Breaks and notifications are fetched by event id; template, calendar and owner are fetched
      // by the foreign keys collected in the first loop.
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
      // Build loop: everything read here comes from the current row or from the maps, so the
      // number of queries does not grow with the number of matching events.
      while (_statement.step()) {
        val _item_3: EventWithRelations
        val _tmpId: Long
        _tmpId = _statement.getLong(_columnIndexOfId)
        val _tmpEventUuid: String
        _tmpEventUuid = _statement.getText(_columnIndexOfEventUuid)
        val _tmpDate: Int
        _tmpDate = _statement.getLong(_columnIndexOfDate).toInt()
        val _tmpCloudId: String?
        if (_statement.isNull(_columnIndexOfCloudId)) {
          _tmpCloudId = null
        } else {
          _tmpCloudId = _statement.getText(_columnIndexOfCloudId)
        }
        val _tmpCloudInSync: Boolean
        // Booleans are read as integers compared with 0, so any nonzero value gives true.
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
          // The location is built only when at least one of its five columns is set; address2 may
          // stay null inside it.
          _tmpLocation = LocationTable(_tmpLocationAddress1,_tmpLocationAddress2,_tmpLocationLongitude,_tmpLocationLatitude,_tmpLocationViewport)
        }
        val _tmpEvent: EventTable
        // EventTable takes its values by position in the constructor's order, with location
        // between cloudLastModified and note.
        _tmpEvent = EventTable(_tmpId,_tmpEventUuid,_tmpDate,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpLocation,_tmpNote,_tmpStartTime,_tmpEndTime,_tmpEndDate,_tmpAllDay,_tmpType,_tmpTitle,_tmpRecurrenceRule,_tmpTemplateId,_tmpCalendarId,_tmpOwnerUserId)
        val _tmpBreaksCollection: ArrayList<BreakTable>
        val _tmpKey_5: Long
        _tmpKey_5 = _statement.getLong(_columnIndexOfId)
        // ?: error throws IllegalStateException with the same message checkNotNull uses. It can
        // fire only if an id appears here that the key pass did not record.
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
          // The template map is read with the event's templateId. An id missing from the template
          // table still maps to the null stored in the key pass.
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
        // The notification list is the same object the notification fetch filled, so the result
        // holds the loaded rows directly.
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
          // ArrayMap.get returns null both for a key never stored and for a stored null. Both
          // cases mean that no owner row was found.
          _tmpOwnerUser = _collectionOwnerUser.get(_tmpKey_9)
        }
        _item_3 =
            EventWithRelations(_tmpEvent,_tmpBreaksCollection,_tmpTemplate_1,_tmpCalendar_1,_tmpNotificationsCollection,_tmpOwnerUser)
        _result.add(_item_3)
      }
      // The list keeps the statement's row order; any ordering guarantee comes from the caller's
      // ORDER BY.
      return _result
    } finally {
      _statement.close()
    }
  }

  /**
   * Runs the given notification query, which takes no arguments, and maps every row.
   */
  private fun queryNotifications(_sql: String, _connection: SQLiteConnection): List<NotificationTable> {
    // No arguments are bound, so the SQL passed in must have no placeholders.
    // findNotificationsWithEventButNoDate is the caller.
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
      // One NotificationTable per row, with no relations attached.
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
        // A NULL date stays null as the Long passed to DatabaseTypeConverters.timestampToDate, and
        // that function's result becomes the notification's date.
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
      _statement.close()
    }
  }

  /**
   * Adds to the list of each event id in _map the break rows whose eventId is among the keys. The
   * caller owns the lists and reads them after this returns, so nothing is returned. Rows are
   * appended in the order SQLite returns them, since the query has no ORDER BY.
   */
  private fun __fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(_connection: SQLiteConnection, _map: LongSparseArray<ArrayList<BreakTable>>): Unit {
    // With no keys there is nothing to load, so no statement is prepared.
    if (_map.isEmpty()) {
      return
    }
    // More than 999 keys would exceed the bound-argument limit SQLite is commonly built with.
    // recursiveFetchLongSparseArray therefore splits the map into chunks of at most 999 and calls
    // back into this method once per chunk; for example, 2500 keys run as 999, 999 and 502. The
    // true flag marks list values: each chunk holds the caller's own lists, so filling a chunk
    // fills the caller's map.
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        __fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // The columns are named explicitly so that the mapper can read values at fixed positions 0 to
    // 6. Reordering this list would require changing every numbered read below to match.
    _stringBuilder.append("SELECT `id`,`breakUuid`,`startTime`,`duration`,`isWorkTime`,`templateId`,`eventId` FROM `break` WHERE `eventId` IN (")
    val _inputSize: Int = _map.size()
    // One ? per key, separated by commas, so three keys end the SQL in IN (?,?,?).
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    val _mapKeySize: Int = _map.size()
    // keyAt walks the LongSparseArray in index order, which is ascending key order, binding
    // positions 1 to size. The order does not change which rows IN matches.
    for (i in 0 until _mapKeySize) {
      _stmt.bindLong(_argIndex, _map.keyAt(i))
      _argIndex++
    }
    try {
      // getColumnIndex returns -1 instead of throwing. Without an eventId column, the method
      // returns with every list still empty; the return is inside try, so finally still closes the
      // statement.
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
        // A break with a NULL eventId belongs to no event and is skipped. So is a row whose id has
        // no list in the map.
        if (_tmpKey != null) {
          val _tmpRelation: ArrayList<BreakTable>? = _map.get(_tmpKey)
          if (_tmpRelation != null) {
            val _item_1: BreakTable
            val _tmpId: Long
            _tmpId = _stmt.getLong(0)
            val _tmpBreakUuid: String
            _tmpBreakUuid = _stmt.getText(1)
            val _tmpStartTime: Double
            _tmpStartTime = _stmt.getDouble(2)
            val _tmpDuration: Double
            _tmpDuration = _stmt.getDouble(3)
            val _tmpIsWorkTime: Boolean
            // isWorkTime is stored as an integer, and every nonzero value reads as true.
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
            // Appending to _tmpRelation appends to the list that the caller's result will expose,
            // because the map stores references to those lists.
            _tmpRelation.add(_item_1)
          }
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Replaces the null stored under each calendar id in _map with the calendar row for that id. Ids
   * without a row keep their null, which the build passes turn into a missing calendar.
   */
  private fun __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection: SQLiteConnection, _map: LongSparseArray<CalendarTable?>): Unit {
    if (_map.isEmpty()) {
      return
    }
    if (_map.size() > 999) {
      // false tells the chunk helper that the values are single rows. Each chunk starts with fresh
      // nulls that this method fills, and the helper copies them back into _map after each call.
      recursiveFetchLongSparseArray(_map, false) { _tmpMap ->
        __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // Sixteen columns sit at fixed positions 0 to 15 and are read by number below. The key column
    // id is also looked up by name to find its index.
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
      // If the id column is missing, every value stays null and the method returns; finally still
      // closes the statement.
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        // id is read as a plain Long, and only keys already present in the map are overwritten. A
        // row for any other id is ignored.
        val _tmpKey: Long = _stmt.getLong(_itemKeyIndex)
        if (_map.containsKey(_tmpKey)) {
          val _item_1: CalendarTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpSyncStatus: SyncStatus
          val _tmp: String
          _tmp = _stmt.getText(1)
          // syncStatus is stored as text and converted by DatabaseTypeConverters.toSyncStatus. The
          // calendar type below is stored as an integer and goes through toCalendarType.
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
          // selected is an integer flag, and any nonzero value means true.
          _tmpSelected = _stmt.getLong(7).toInt() != 0
          val _tmpReSyncDate: String?
          if (_stmt.isNull(8)) {
            _tmpReSyncDate = null
          } else {
            _tmpReSyncDate = _stmt.getText(8)
          }
          val _tmpLastSyncSchemaVersion: Int
          // The schema version is stored as an integer and narrowed to Int.
          _tmpLastSyncSchemaVersion = _stmt.getLong(9).toInt()
          val _tmpCalendarId: CalendarId
          // calendarId is read as non-null text and wrapped in CalendarId. It is a separate value
          // from the numeric id used as the map key.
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
          // put replaces the placeholder null for this key, so the build pass finds the loaded
          // calendar under the event's calendarId.
          _map.put(_tmpKey, _item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }




  /**
   * Returns events with all five relations for a SQL that has exactly three Int placeholders,
   * bound in order to arg1, arg2 and arg3. observeShiftsBetween passes startDate, endDate and
   * type, which fill date >= ?, date <= ? and type = ?.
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
      // Positions 1 to 3 receive the three arguments in order. Example: startDate 100, endDate 130
      // and type 2 keep non-deleted, owner-less events dated 100 through 130 with type 2.
      _stmt.bindLong(1, arg1.toLong())
      _stmt.bindLong(2, arg2.toLong())
      _stmt.bindLong(3, arg3.toLong())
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
      // The relation maps start empty, and the key pass below adds one entry per distinct key.
      val _collectionBreaks: LongSparseArray<ArrayList<BreakTable>> = LongSparseArray()
      val _collectionTemplate: LongSparseArray<TemplateTableForEvent?> = LongSparseArray()
      val _collectionCalendar: LongSparseArray<CalendarTable?> = LongSparseArray()
      val _collectionNotifications: LongSparseArray<ArrayList<NotificationTable>> = LongSparseArray()
      val _collectionOwnerUser: ArrayMap<String, OwnerUserTable?> = ArrayMap()
      // First pass: collect the keys of all related rows
      while (_stmt.step()) {
        // Key pass: each event id gets an empty break list and an empty notification list, and
        // each non-null templateId, calendarId and ownerUserId gets a null placeholder.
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
      // The rewind keeps the bound startDate, endDate and type, so the build pass reads the same
      // rows.
      _stmt.reset()
      // All five relations load here, once each, before any event is built.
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
        // date and endDate are narrowed from Long to Int with toInt.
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
        // Declared Int? but set from getLong, so toEventType receives a number from this line.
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
        // Constructor arguments are positional and follow the EventTable field order.
        val _tmpEvent = EventTable(_tmpId, _tmpEventUuid, _tmpDate, _tmpCloudId, _tmpCloudInSync, _tmpDeleted,
            _tmpLocalLastModified, _tmpCloudLastModified, _tmpLocation, _tmpNote, _tmpStartTime, _tmpEndTime,
            _tmpEndDate, _tmpAllDay, _tmpType, _tmpTitle, _tmpRecurrenceRule, _tmpTemplateId, _tmpCalendarId,
            _tmpOwnerUserId)
        // The key pass stored a list under every id, so checkNotNull only guards against the two
        // passes disagreeing.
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
        // A null calendarId skips the lookup. A calendarId whose row was not found returns the
        // stored null.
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
      // For observeShiftsBetween, rows come back in the SQL's ORDER BY order: date, type, allDay
      // descending, startTime, cloudLastModified.
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Updates every event in the list through __updateAdapterOfEventTable on the caller's
   * connection. updateOrIgnore(items) supplies that connection inside a write transaction.
   */
  private fun performUpdateEvents(events: List<EventTable>, _connection: SQLiteConnection) {
    __updateAdapterOfEventTable.handleMultiple(_connection, events)
  }

  /**
   * Binds each text in values from position 1, then optionalValue at valuesSize + 1 and valuesSize
   * + 2, and returns column 0 of each row as a Long. Example: uuids ["a", "b"] with owner "u1"
   * bind "a" at 1, "b" at 2, and "u1" at 3 and 4.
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
      // valuesSize must equal values.size, because the owner placeholders follow the IN list whose
      // length the caller fixed with appendPlaceholders. A smaller number would overwrite list
      // positions.
      _argIndex = valuesSize + 1
      // A null owner binds NULL to both positions. With ownerUserId IS NULL AND ? IS NULL, that
      // matches owner-less rows only.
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
        // Column 0 is id, the only selected column. Rows come back in no fixed order, since the
        // SQL has no ORDER BY.
        val _item_1: Long = _stmt.getLong(0)
        _result.add(_item_1)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Updates one event on the connection that updateOrIgnore(item) opened.
   */
  private fun performUpdateEvent(event: EventTable, _connection: SQLiteConnection) {
    __updateAdapterOfEventTable.handle(_connection, event)
  }

  /**
   * Updates each break through its adapter; internalUpdateBreaks wraps the call in a write
   * transaction.
   */
  private fun performUpdateBreaks(breaks: List<BreakTable>, _connection: SQLiteConnection) {
    __updateAdapterOfBreakTable.handleMultiple(_connection, breaks)
  }

  /**
   * Returns events with all five relations for the shift-and-event SQL, which has eight
   * placeholders and reuses the four arguments at positions 5 to 8. Both callers shown pass
   * startDate, endDate, shiftType and eventType as arg1 to arg4.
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
      // Binding order: 1 arg1, 2 arg2, 3 arg3, 4 arg4, 5 arg2, 6 arg1, 7 arg4, 8 arg2. With the
      // callers' arguments, the SQL keeps shifts dated in the range, one-off events whose span
      // overlaps it, and recurring events that start on or before its end. Example: for a range of
      // 100 to 130, an event dated 95 and ending 102 passes, because 95 <= 130 and 102 >= 100.
      _stmt.bindLong(1, arg1.toLong())
      _stmt.bindLong(2, arg2.toLong())
      _stmt.bindLong(3, arg3.toLong())
      _stmt.bindLong(4, arg4.toLong())
      // Position 5 is the second date <= ? and position 6 is endDate >= ?, which is why endDate
      // and then startDate are bound there.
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
        // Key pass: one empty break list and one empty notification list per event id, plus null
        // placeholders for each non-null foreign key.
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
      // The rewind keeps all eight bindings for the build pass.
      _stmt.reset()
      // The owner fetch matters here: the selected-calendar SQL has no ownerUserId filter, so
      // owned events can reach this mapper and receive their owner row.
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
      // The callers' SQL has no ORDER BY, so the list follows SQLite's row order.
      return _result
    } finally {
      _stmt.close()
    }
  }




  // Statement bodies run on the connection by the DAO's queries and inserts.
  private fun __fetchRelationshipeventAsappZentalinEventDataDbEventWithTemplate(connection: SQLiteConnection, _map: LongSparseArray<EventWithTemplate?>) {
    // Nested relation loader. It replaces the null stored under each event id with that event plus
    // its template and calendar; an empty map means there is nothing to load.
    if (_map.isEmpty()) {
      return
    }
    // Too many keys for one statement: fetch the relation in chunks.
    if (_map.size() > 999) {
      // Chunked like the other fetches. The flag is false because the values are single
      // EventWithTemplate objects, which are copied back from each chunk.
      recursiveFetchLongSparseArray(_map, false) { _tmpMap ->
        __fetchRelationshipeventAsappZentalinEventDataDbEventWithTemplate(connection, _tmpMap)
      }
      return
    }
    // Twenty-four event columns sit at fixed positions: templateId is 16, calendarId 17,
    // ownerUserId 18, and the five location columns 19 to 23. The numbered reads below depend on
    // this order.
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
      // One placeholder per requested event id.
      val _tmpStmtLen: Int = _map.size()
      appendPlaceholders(this, _tmpStmtLen)
      append(")")
    })
    // Event ids are bound in ascending key order from position 1.
    var _argIndex: Int = 1
    for (i in 0 until _map.size()) {
      val _item: Long = _map.keyAt(i)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      // The key column is found by name; if the id column is missing, every value stays null.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "id")
      if (_itemKeyIndex == -1) {
        return
      }
      // This relation has relations of its own, so it repeats the two-pass scheme on a smaller
      // scale. Template and calendar keys are gathered from the event rows, fetched into these
      // local maps, and attached in the second loop.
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
          _tmpRelationMap.put(_tmpKey, null)
        }
        // Position 17 is calendarId, and a NULL adds no calendar key.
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
      // Rewind so the mapping loop reads the event rows again with the ids still bound.
      _stmt.reset()
      // The nested fetches reuse the same methods and the same connection. The owner relation is
      // not loaded for these events.
      __fetchRelationshiptemplateAsappZentalinTemplatesDataDbTemplateTableForEvent(connection, _tmpRelationMap)
      __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(connection, _tmpRelationMap_1)
      while (_stmt.step()) {
        val _key: Long = _stmt.getLong(_itemKeyIndex)
        // Only ids the caller asked for are filled. The rows come from that same IN list, so the
        // check passes for each row read.
        if (_map.containsKey(_key)) {
          val _item_1: EventTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpEventUuid: String
          _tmpEventUuid = _stmt.getText(1)
          val _tmpDate: Int
          _tmpDate = _stmt.getLong(2).toInt()
          val _tmpCloudId: String?
          if (_stmt.isNull(3)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(3)
          }
          val _tmpCloudInSync: Boolean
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
          // Position 13 holds the event type, converted like everywhere else through toEventType.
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
          // EventTable is built positionally from the values read above.
          _item_1 =
              EventTable(_tmpId,_tmpEventUuid,_tmpDate,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpLocation,_tmpNote,_tmpStartTime,_tmpEndTime,_tmpEndDate,_tmpAllDay,_tmpType,_tmpTitle,_tmpRecurrenceRule,_tmpTemplateId,_tmpCalendarId,_tmpOwnerUserId)
          val _tmpKey_2: Long?
          if (_stmt.isNull(16)) {
            _tmpKey_2 = null
          } else {
            _tmpKey_2 = _stmt.getLong(16)
          }
          val _tmpRelation: TemplateTableForEvent?
          if (_tmpKey_2 != null) {
            // The template is looked up with the event's templateId; a missing template stays
            // null.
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
          // The placeholder null becomes the event with its template and calendar. An id with no
          // event row keeps null, and the notification mapper then attaches null.
          _map.put(_key, EventWithTemplate(_item_1,_tmpRelation,_tmpRelation_1))
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Adds to each event id's list the notification rows whose eventId is among the keys. Rows
   * arrive in SQLite's order, since there is no ORDER BY.
   */
  private
      fun __fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(connection: SQLiteConnection, _map: LongSparseArray<ArrayList<NotificationTable>>) {
    if (_map.isEmpty()) {
      return
    }
    if (_map.size() > 999) {
      // Chunked the same way as breaks. The flag is true because the values are the caller's own
      // lists, shared with each chunk.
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
      // Eight columns at positions 0 to 7. eventId is at 6, and its index is also looked up by
      // name below.
      append(" FROM `notification` WHERE `eventId` IN (")
      val _tmpStmtLen: Int = _map.size()
      appendPlaceholders(this, _tmpStmtLen)
      append(")")
    })
    var _argIndex: Int = 1
    for (i in 0 until _map.size()) {
      val _item: Long = _map.keyAt(i)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      // If the eventId column is missing, the method returns with the lists untouched.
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
          // _map[_tmpKey] is the list the caller will place in its result, so adding to it fills
          // that result directly. A notification whose eventId has no list is skipped.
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
            // The notification joins its event's list in row order.
            _tmpRelation.add(_item_1)
          }
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Replaces the null stored under each owner userId with the owner_user row for that userId. Keys
   * without a row keep their null.
   */
  private
      fun __fetchRelationshipownerUserAsappZentalinSharingDataDbOwnerUserTable(connection: SQLiteConnection, _map: ArrayMap<String, OwnerUserTable?>) {
    // The key set is taken once and used both for the placeholder count and for binding, so both
    // see the same keys in the same order.
    val __mapKeySet: Set<String> = _map.keys
    if (__mapKeySet.isEmpty()) {
      return
    }
    // Above 999 keys, recursiveFetchArrayMap splits the ArrayMap; the false flag makes it copy
    // each chunk's rows back. The lambda ends with Unit because that is the callback's return
    // type.
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, false) { _tmpMap ->
        __fetchRelationshipownerUserAsappZentalinSharingDataDbOwnerUserTable(connection, _tmpMap)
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
      // Rows are matched on userId text, not on the numeric id, because events store the owner as
      // that text.
      append(" FROM `owner_user` WHERE `userId` IN (")
      val _tmpStmtLen: Int = __mapKeySet.size
      appendPlaceholders(this, _tmpStmtLen)
      append(")")
    })
    var _argIndex: Int = 1
    // Keys are bound in the ArrayMap's iteration order; IN matching does not depend on that order.
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      // If the userId column is missing, the method returns with every owner still null.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "userId")
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        val _key: String
        // The key is read as text at the looked-up index, which is 1 for this column list.
        _key = _stmt.getText(_itemKeyIndex)
        if (_map.containsKey(_key)) {
          val _item_1: OwnerUserTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpUserId: OwnerUserId
          // userId is wrapped in OwnerUserId; name and color at positions 2 and 3 are read as
          // text.
          _tmpUserId = OwnerUserId(_stmt.getText(1))
          val _tmpName: String?
          _tmpName = _stmt.getText(2)
          val _tmpColor: String?
          _tmpColor = _stmt.getText(3)
          _item_1 = OwnerUserTable(_tmpId,_tmpUserId,_tmpName,_tmpColor)
          // Overwrites the placeholder, so the build pass finds the owner under the event's
          // ownerUserId text.
          _map[_key] = _item_1
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Replaces the null under each template id with that template's display data. Ids without a row
   * keep their null.
   */
  private
      fun __fetchRelationshiptemplateAsappZentalinTemplatesDataDbTemplateTableForEvent(connection: SQLiteConnection, _map: LongSparseArray<TemplateTableForEvent?>) {
    if (_map.isEmpty()) {
      return
    }
    if (_map.size() > 999) {
      // The flag is false because the values are single templates, copied back from each chunk.
      recursiveFetchLongSparseArray(_map, false) { _tmpMap ->
        __fetchRelationshiptemplateAsappZentalinTemplatesDataDbTemplateTableForEvent(connection,
            _tmpMap)
      }
      return
    }
    val _stmt: SQLiteStatement = connection.prepare(buildString {
      append("SELECT ")
      // The column order puts templateUuid first and id last, so values are read at 0 to 5 and the
      // key at the looked-up index of id, which is 6. The id itself is not stored in
      // TemplateTableForEvent.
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
      val _tmpStmtLen: Int = _map.size()
      appendPlaceholders(this, _tmpStmtLen)
      append(")")
    })
    var _argIndex: Int = 1
    for (i in 0 until _map.size()) {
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
        // The key is the template's numeric id, the same number that events hold in templateId.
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
          // allDay reads true for any nonzero value.
          _tmpAllDay = _stmt.getLong(4).toInt() != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(5).toInt()
          _item_1 =
              TemplateTableForEvent(_tmpTemplateUuid,_tmpTitle,_tmpAbbreviation,_tmpColor,_tmpAllDay,_tmpSortOrder)
          // Overwrites the placeholder for this template id.
          _map.put(_key, _item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes one event through the delete adapter inside a write transaction. deleteEventTable
   * lives in the companion and reaches the private adapter through the instance.
   */
  public override suspend fun delete(item: EventTable): Unit = performSuspending(__db, false, true)
      { _connection ->
    deleteEventTable(this@EventDao_Impl, item, _connection)
  }

  /**
   * Deletes every event in the list within one write transaction, so if the adapter throws, the
   * transaction is rolled back as a whole.
   */
  public override suspend fun delete(items: List<EventTable>): Unit = performSuspending(__db, false,
      true) { _connection ->
    deleteEventTables(this@EventDao_Impl, items, _connection)
  }

  /**
   * Runs EventDao's own deleteBreak body inside a transaction, so every statement that body issues
   * commits or rolls back together. super@EventDao_Impl calls the base implementation, not this
   * override, which avoids recursion.
   */
  public override suspend fun deleteBreak(eventId: Long, breakUuid: String): Unit =
      performInTransactionSuspending(__db) {
    super@EventDao_Impl.deleteBreak(eventId, breakUuid)
  }

  /**
   * Same wrapping for deleteBreaksForEvents: the base body runs in one transaction.
   */
  public override suspend fun deleteBreaksForEvents(eventIds: List<Long?>): Unit =
      performInTransactionSuspending(__db) {
    super@EventDao_Impl.deleteBreaksForEvents(eventIds)
  }

  /**
   * EventDao's deleteNotificationsForEvents body, run inside one transaction.
   */
  public override suspend fun deleteNotificationsForEvents(eventIds: List<Long?>): Unit =
      performInTransactionSuspending(__db) {
    super@EventDao_Impl.deleteNotificationsForEvents(eventIds)
  }

  /**
   * Removes breaks that are attached to neither an event nor a template. executeStatement steps
   * the statement once, which runs the whole DELETE.
   */
  public override suspend fun deleteUnusedBreaks(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM break WHERE eventId IS NULL AND templateId IS NULL"
    executeStatement(_sql, _connection)
  }

  /**
   * Removes notifications that are attached to neither an event nor a template, in one write
   * transaction.
   */
  public override suspend fun deleteUnusedNotifications(): Unit = performSuspending(__db, false, true)
      { _connection ->
    val _sql: String =
        "DELETE FROM notification WHERE eventId IS NULL AND templateId IS NULL"
    executeStatement(_sql, _connection)
  }

  /**
   * Runs a caller-supplied query and returns the first column of its first row as an Int, or 0
   * when no row comes back. copyFrom copies the SQL and its arguments into a RoomSQLiteQuery, and
   * toRoomRawQuery wraps them so that prepareAndCount can replay the bindings on a new statement.
   */
  public override suspend fun execRawQuery(query: SupportSQLiteQuery): Int {
    val _rawQuery: RoomRawQuery = copyFrom(query).toRoomRawQuery()
    val _sql: String = _rawQuery.sql
    // The flags are isReadOnly true and inTransaction false.
    return performSuspending(__db, true, false) { _connection ->
      prepareAndCount(_sql, _rawQuery, _connection)
    }
  }

  /**
   * Loads notifications dated at or after now whose event has no recurrence rule and no owner,
   * each with its event, template and calendar. The inner join drops notifications without an
   * event. LIMIT without ORDER BY keeps whichever rows SQLite returns first.
   */
  public override suspend fun findAllNotificationsWithEvent(now: Date, limit: Int):
      List<NotificationWithEventAndTemplate> = performSuspending(__db, true, true) { _connection ->
    val _sql: String =
        "\n        SELECT notification.* FROM notification\n        INNER JOIN event on event.id = notification.eventId\n        WHERE notification.date >= ?\n        AND event.recurrenceRule IS NULL\n        AND ownerUserId IS NULL\n        LIMIT ?\n        "
    // queryNotificationsWithTemplate binds now, converted to a timestamp, at position 1, and limit
    // at position 2 through its parameter named now.
    queryNotificationsWithTemplate(_sql, now, limit, this@EventDao_Impl, _connection)
  }

  /**
   * Finds one non-deleted event by uuid, without relations. A null ownerUserId matches only
   * owner-less rows, because ownerUserId = NULL is never true and the second branch needs both
   * sides NULL; "u1" matches only rows owned by "u1". queryEventTables receives a one-element list
   * and start 1, so the uuid sits at 1 and the owner at 2 and 3. firstOrNull keeps the first row
   * if several match.
   */
  public override suspend fun findEventForUuid(uuid: String, ownerUserId: String?): EventTable? =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String =
        "\n        SELECT * FROM event \n        WHERE eventUuid = ? \n        AND deleted = 0 \n        AND (ownerUserId = ? OR ownerUserId IS NULL AND ? IS NULL)\n        "
    queryEventTables(_sql, listOf(uuid), 1, ownerUserId, _connection).firstOrNull()
  }

  /**
   * Returns the uuids of owner-less events that use this template and are dated on or after the
   * given day. The SQL has no deleted filter, so soft-deleted rows are included.
   */
  public override suspend fun findEventUuidsAffectedByTemplateChange(templateId: Long,
      currentMonthMinus7Days: Int): List<String> = performSuspending(__db, true, false) { _connection ->
    val _sql: String =
        "\n        SELECT eventUuid FROM event\n        WHERE templateId = ?\n        AND date >= ?\n        AND ownerUserId IS NULL\n        "
    // findEventUuidsAffectedChunk binds templateId at 1 and currentMonthMinus7Days at 2.
    findEventUuidsAffectedChunk(_sql, templateId, currentMonthMinus7Days, _connection)
  }

  /**
   * The SQL lowercases the stored uuid before comparing, so list entries must be lowercase to
   * match. The returned values keep the stored case; for example, a stored "AbC" with the list
   * ["abc"] returns "AbC".
   */
  public override suspend fun findEventUuidsForUuids(lowercaseUuids: List<String>): List<String> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n")
    _stringBuilder.append("        SELECT eventUuid FROM event \n")
    _stringBuilder.append("        WHERE LOWER(eventUuid) IN (")
    val _inputSize: Int = lowercaseUuids.size
    // One placeholder per uuid, so the SQL is rebuilt for each list length; queryTextsIn binds the
    // entries in list order.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    val _sql: String = _stringBuilder.toString()
    // Read-only, with no transaction, since only one statement runs.
    return performSuspending(__db, true, false) { _connection ->
      queryTextsIn(_sql, lowercaseUuids, _connection)
    }
  }

  // Room-generated implementation of EventDao.
  public override suspend fun findEventWithNotificationsForUuid(uuid: String, ownerUserId: String?): EventWithNotifications? {
    // Loads one event with only its calendar and its notifications, using the same owner rule as
    // findEventForUuid: uuid at 1 and ownerUserId at 2 and 3. The statements run read-only inside
    // one transaction, so both passes and the fetches read from one consistent state.
    val _cmd: Function1<SQLiteConnection, EventWithNotifications?> = { _connection ->
          queryEventWithNotifications("\n        SELECT * FROM event \n        WHERE eventUuid = ? \n        AND deleted = 0 \n        AND (ownerUserId = ? OR ownerUserId IS NULL AND ? IS NULL)\n        ", uuid, ownerUserId , this, _connection)
        }
    return performSuspending(__db, true, true, _cmd)
  }

  /**
   * Blocks the calling thread until the query finishes, unlike the suspending finders. Returns
   * owner-less, non-deleted events dated on or after toDateInt, with all relations; the private
   * overload binds toDateInt at 1 and, given an empty list, nothing else.
   */
  public override fun findEventsAtOrAfter(toDateInt: Int): List<EventWithRelations> {
    val _cmd: Function1<SQLiteConnection, List<EventWithRelations>> = { _connection ->
          queryEventsWithRelations("\n        SELECT * FROM event\n        WHERE date >= ? \n        AND deleted = 0\n        AND ownerUserId IS NULL\n         ", toDateInt, emptyList(), _connection)
        }
    // performBlocking takes the same flags as performSuspending: read-only, in a transaction.
    return performBlocking(__db, true, true, _cmd)
  }

  /**
   * The SQL is rebuilt with one placeholder per id. Rows come back in SQLite's order, not in the
   * order of ids; ids without a row add nothing, and deleted rows are not excluded.
   */
  public override suspend fun findEventsByIds(ids: List<Long>): List<EventTable> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM event WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _cmd: Function1<SQLiteConnection, List<EventTable>> = { _connection ->
          eventsByIdsQuery(_sql, ids, _connection)
        }
    // Read-only, without a transaction: one statement, no relation fetches.
    return performSuspending(__db, true, false, _cmd)
  }

  /**
   * Returns every event of the calendar, soft-deleted ones included, without relations.
   */
  public override suspend fun findEventsForCalendar(calendarId: Long): List<EventTable> {
    val _sql: String = "SELECT * FROM event WHERE calendarId = ?"
    val _cmd: Function1<SQLiteConnection, List<EventTable>> = { _connection ->
          queryEventTablesById(_sql, calendarId, _connection)
        }
    return performSuspending(__db, true, false, _cmd)
  }

  /**
   * The IN list takes uuids.size placeholders, and the owner test takes two more after it;
   * _inputSize tells queryEventTables where those two start. Example: three uuids put the owner at
   * positions 4 and 5.
   */
  public override suspend fun findEventsForUuids(uuids: List<String>, ownerUserId: String?): List<EventTable> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n        SELECT * FROM event \n        WHERE eventUuid IN (")
    val _inputSize: Int = uuids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // The owner clause is appended piece by piece and produces the same AND (ownerUserId = ? OR
    // ownerUserId IS NULL AND ? IS NULL) that the single-uuid lookups use.
    _stringBuilder.append(") ").append("\n").append("        AND (ownerUserId = ").append("?").append(" OR ownerUserId IS NULL AND ").append("?").append(" IS NULL)").append("\n").append("        ")
    val _sql: String = _stringBuilder.toString()
    val _cmd: Function1<SQLiteConnection, List<EventTable>> = { _connection ->
          queryEventTables(_sql, uuids, _inputSize, ownerUserId, _connection)
        }
    // This runs in a transaction although it issues one statement; with the flags at true, true it
    // matches the relation loaders.
    return performSuspending(__db, true, true, _cmd)
  }

  /**
   * Returns events on exactly the given day whose type is in the list, non-deleted and owner-less,
   * with all relations. Within each date and type, all-day events come first, because allDay DESC
   * sorts 1 before 0; startTime and cloudLastModified then break ties.
   */
  public override suspend fun findEventsInRangeFor(date: Int, types: List<Int>): List<EventWithRelations> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n        SELECT * FROM event\n        WHERE date = ? \n        AND deleted = 0 \n        AND type IN (")
    val _inputSize: Int = types.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")").append("\n").append("        AND ownerUserId IS NULL").append("\n").append("        ORDER BY date ASC, type ASC, allDay DESC, startTime ASC, cloudLastModified ASC").append("\n").append("        ")
    val _sql: String = _stringBuilder.toString()
    // The private overload binds date at 1 and the types from position 2 onward.
    val _cmd: Function1<SQLiteConnection, List<EventWithRelations>> = { _connection ->
          queryEventsWithRelations(_sql, date, types, _connection)
        }
    return performSuspending(__db, true, true, _cmd)
  }

  /**
   * Loads several events by uuid with their calendar and notifications.
   * eventsWithNotificationsForUuidsQuery reads the events first and collects keys from them, so
   * its statement is stepped only once.
   */
  public override suspend fun findEventsWithNotificationsForUuids(uuids: List<String>, ownerUserId: String?): List<EventWithNotifications> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n        SELECT * FROM event \n        WHERE eventUuid IN (")
    val _inputSize: Int = uuids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ").append("\n").append("        AND (ownerUserId = ").append("?").append(" OR ownerUserId IS NULL AND ").append("?").append(" IS NULL)").append("\n").append("        ")
    val _sql: String = _stringBuilder.toString()
    val _cmd: Function1<SQLiteConnection, List<EventWithNotifications>> = { _connection ->
          eventsWithNotificationsForUuidsQuery(_sql, uuids, _inputSize, ownerUserId, this, _connection)
        }
    // Read-only in one transaction, so the event query and both fetches read the same data.
    return performSuspending(__db, true, true, _cmd)
  }

  /**
   * One-shot form of observeEvent: the first matching row with all five relations, or null. For a
   * null owner it matches owner-less rows; otherwise only that owner's rows.
   */
  public override suspend fun findFullEventForUuid(uuid: String, ownerUserId: String?): EventWithRelations? {
    val _cmd: Function1<SQLiteConnection, EventWithRelations?> = { _connection ->
          queryEventWithRelations("\n        SELECT * FROM event \n        WHERE eventUuid = ? \n        AND deleted = 0 \n        AND (ownerUserId = ? OR ownerUserId IS NULL AND ? IS NULL)\n        ", uuid, ownerUserId , this, _connection)
        }
    return performSuspending(__db, true, true, _cmd)
  }

  /**
   * Non-deleted, owner-less events that use the template and are dated on or after today, with all
   * relations. The Long/Int overload of queryEventsWithRelations binds templateId at 1 and today
   * at 2.
   */
  public override suspend fun findFullEventsAffectedByTemplateChange(templateId: Long, today: Int): List<EventWithRelations> {
    val _cmd: Function1<SQLiteConnection, List<EventWithRelations>> = { _connection ->
          queryEventsWithRelations("\n        SELECT * FROM event\n        WHERE templateId = ?\n        AND date >= ?\n        AND deleted = 0\n        AND ownerUserId IS NULL\n        ", templateId, today, this, _connection)
        }
    return performSuspending(__db, true, true, _cmd)
  }

  /**
   * Looks up the row id of a uuid under the same owner rule; deleted rows are not excluded.
   * queryLongId binds uuid at 1 and ownerUserId at 2 and 3, and returns null both when no row
   * matches and when the id read is NULL.
   */
  public override suspend fun findIdByUuid(uuid: String, ownerUserId: String?): Long? {
    val _sql: String = "SELECT id FROM event WHERE eventUuid = ? AND (ownerUserId = ? OR ownerUserId IS NULL AND ? IS NULL)"
    val _cmd: Function1<SQLiteConnection, Long?> = { _connection ->
          queryLongId(_sql, uuid, ownerUserId, _connection)
        }
    return performSuspending(__db, true, false, _cmd)
  }

  /**
   * Row ids for many uuids under one owner rule. Deleted rows are not excluded, and the order
   * follows SQLite, not the input list.
   */
  public override suspend fun findIdsForUuids(uuids: List<String>, ownerUserId: String?): List<Long> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT id FROM event WHERE eventUuid IN (")
    val _inputSize: Int = uuids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND (ownerUserId = ").append("?").append(" OR ownerUserId IS NULL AND ").append("?").append(" IS NULL)")
    val _sql: String = _stringBuilder.toString()
    val _cmd: Function1<SQLiteConnection, List<Long>> = { _connection ->
          queryIds(_sql, uuids, _inputSize, ownerUserId, _connection)
        }
    return performSuspending(__db, true, false, _cmd)
  }

  /**
   * Blocks the calling thread and returns notifications that belong to an event but still have no
   * date.
   */
  public override fun findNotificationsWithEventButNoDate(): List<NotificationTable> {
    val _sql: String = "SELECT * FROM notification WHERE date IS NULL AND eventId IS NOT NULL"
    val _cmd: Function1<SQLiteConnection, List<NotificationTable>> = { _connection ->
          queryNotifications(_sql, _connection)
        }
    return performBlocking(__db, true, false, _cmd)
  }

  /**
   * Events with a recurrence rule, dated from startDate through endDate, that have at least one
   * notification, each with its calendar and notifications. The join yields one row per
   * notification and there is no DISTINCT, so an event with three notifications appears three
   * times, every copy sharing one notification list. The two dates are bound through the
   * parameters named calendarId and now.
   */
  public override suspend fun findRecurringNotificationsWithEvent(startDate: Int, endDate: Int): List<EventWithNotifications> {
    val _cmd: Function1<SQLiteConnection, List<EventWithNotifications>> = { _connection ->
          queryEventsWithNotifications("\n        SELECT event.* FROM event\n        INNER JOIN notification ON notification.eventId = event.id\n        WHERE notification.eventId IS NOT NULL\n        AND event.recurrenceRule IS NOT NULL\n        AND event.date >= ?\n        AND event.date <= ?\n        AND ownerUserId IS NULL\n    ", startDate, endDate, this, _connection)
        }
    return performSuspending(__db, true, true, _cmd)
  }

  /**
   * Owner-less events of three kinds: shifts (type = shiftType) dated in the range, one-off events
   * (type = eventType) whose span from date to endDate overlaps the range, and recurring events of
   * eventType that start on or before endDate. Each group excludes deleted rows, and the results
   * are ordered by date, type, allDay descending, startTime and cloudLastModified.
   */
  public override suspend fun findShiftsAndEventsBetween(
    startDate: Int,
    endDate: Int,
    eventType: Int,
    shiftType: Int,
  ): List<EventWithRelations> {
    // The companion overload binds startDate, endDate and shiftType at 1 to 3 and eventType at 4,
    // then endDate, startDate, eventType and endDate at 5 to 8, through its parameters named
    // fromDate, toDate, type and pageSize.
    val _cmd: Function1<SQLiteConnection, List<EventWithRelations>> = { _connection ->
          queryEventsWithRelations("\n        SELECT event.* FROM event\n        \n    WHERE (\n        (\n            date >= ?\n            AND date <= ?\n            AND deleted = 0\n            AND event.type = ?\n        ) OR (\n            event.type = ?\n            AND date <= ?\n            AND endDate >= ?\n            AND recurrenceRule IS NULL\n            AND deleted = 0\n        ) OR (\n            event.type = ?\n            AND date <= ?\n            AND recurrenceRule IS NOT NULL\n            AND deleted = 0\n        )\n)\n\n        AND ownerUserId IS NULL\n        ORDER BY date ASC, type ASC, allDay DESC, startTime ASC, cloudLastModified ASC\n    ", startDate, endDate, shiftType, eventType, this, _connection)
        }
    return performSuspending(__db, true, true, _cmd)
  }

  /**
   * The same three groups, restricted by EXISTS to events whose calendar is selected and not
   * deleted and whose calendar owner equals the event owner, with both NULL counting as equal.
   * There is no ownerUserId IS NULL filter and no ORDER BY, so owned events are included and the
   * order is SQLite's.
   */
  public override suspend fun findShiftsAndEventsBetweenSelected(
    startDate: Int,
    endDate: Int,
    eventType: Int,
    shiftType: Int,
  ): List<EventWithRelations> {
    // An event with a NULL calendarId fails the EXISTS test, since calendar.id = NULL matches no
    // row.
    val _cmd: Function1<SQLiteConnection, List<EventWithRelations>> = { _connection ->
          loadEventsWithRelationsFourArgs("\n            SELECT event.* FROM event\n            \n    WHERE (\n        (\n            date >= ?\n            AND date <= ?\n            AND deleted = 0\n            AND event.type = ?\n        ) OR (\n            event.type = ?\n            AND date <= ?\n            AND endDate >= ?\n            AND recurrenceRule IS NULL\n            AND deleted = 0\n        ) OR (\n            event.type = ?\n            AND date <= ?\n            AND recurrenceRule IS NOT NULL\n            AND deleted = 0\n        )\n)\n\n            \n        AND EXISTS (\n            SELECT 1 FROM calendar \n            WHERE calendar.id = event.calendarId \n            AND (calendar.ownerUserId = event.ownerUserId OR (calendar.ownerUserId IS NULL AND event.ownerUserId IS NULL))\n            AND calendar.selected = 1\n            AND calendar.deleted = 0\n        )\n\n        ", startDate, endDate, shiftType, eventType, _connection)
        }
    return performSuspending(__db, true, true, _cmd)
  }

  /**
   * Owner-less, non-deleted events of one type dated from startDate through endDate, with all
   * relations, in the shared date, type, allDay, startTime, cloudLastModified order.
   */
  public override suspend fun findShiftsBetween(
    startDate: Int,
    endDate: Int,
    type: Int,
  ): List<EventWithRelations> {
    val _cmd: Function1<SQLiteConnection, List<EventWithRelations>> = { _connection ->
          queryEventsWithRelations("\n        SELECT event.* FROM event\n        WHERE date >= ?\n        AND date <= ?\n        AND type = ?\n        AND deleted = 0\n        AND ownerUserId IS NULL\n        ORDER BY date ASC, type ASC, allDay DESC, startTime ASC, cloudLastModified ASC\n    ", startDate, endDate, type, this, _connection)
        }
    return performSuspending(__db, true, true, _cmd)
  }

  /**
   * Same as findShiftsBetween, plus the selected-calendar EXISTS test. shiftsBetweenSelectedQuery
   * binds startDate, endDate and type at 1 to 3.
   */
  public override suspend fun findShiftsBetweenSelected(
    startDate: Int,
    endDate: Int,
    type: Int,
  ): List<EventWithRelations> {
    val _cmd: Function1<SQLiteConnection, List<EventWithRelations>> = { _connection ->
          shiftsBetweenSelectedQuery("\n        SELECT event.* FROM event\n        WHERE date >= ?\n        AND date <= ?\n        AND type = ?\n        AND deleted = 0\n        AND ownerUserId IS NULL\n        \n        AND EXISTS (\n            SELECT 1 FROM calendar \n            WHERE calendar.id = event.calendarId \n            AND (calendar.ownerUserId = event.ownerUserId OR (calendar.ownerUserId IS NULL AND event.ownerUserId IS NULL))\n            AND calendar.selected = 1\n            AND calendar.deleted = 0\n        )\n\n        ORDER BY date ASC, type ASC, allDay DESC, startTime ASC, cloudLastModified ASC\n    ", startDate, endDate, type, this, _connection)
        }
    return performSuspending(__db, true, true, _cmd)
  }

  // Runs the default EventDao implementation inside a transaction.
  public override suspend fun insertBreaks(breaks: List<BreakTable>) {
    performInTransactionSuspending(__db) {
      super@EventDao_Impl.insertBreaks(breaks)
    }
  }

  /**
   * EventDao's insertNotifications body, run in one transaction.
   */
  public override suspend fun insertNotifications(notifications: List<NotificationTable>) {
    performInTransactionSuspending(__db) {
      super@EventDao_Impl.insertNotifications(notifications)
    }
  }

  /**
   * Inserts through __insertAdapterOfEventTable in a write transaction and returns the row id that
   * the adapter reports.
   */
  public override suspend fun insertOrIgnore(item: EventTable): Long {
    val _cmd: Function1<SQLiteConnection, Long> = { _connection ->
          __insertAdapterOfEventTable.insertAndReturnId(_connection, item)
        }
    return performSuspending(__db, false, true, _cmd)
  }

  /**
   * EventDao's insertOrIgnoreLocally body inside a transaction; its result is returned unchanged.
   */
  public override suspend fun insertOrIgnoreLocally(item: EventTable): Long {
    return performInTransactionSuspending(__db) {
      super@EventDao_Impl.insertOrIgnoreLocally(item)
    }
  }

  /**
   * Deletes the break with this uuid on this event. updateIdAndText binds eventId at 1 and
   * breakUuid at 2 and steps once.
   */
  public override suspend fun internalDeleteBreak(eventId: Long, breakUuid: String) {
    val _sql: String = "DELETE FROM break WHERE eventId = ? AND breakUuid = ?"
    val _cmd: Function1<SQLiteConnection, Unit> = { _connection ->
          updateIdAndText(_sql, eventId, breakUuid, _connection)
        }
    performSuspending(__db, false, true, _cmd)
  }

  /**
   * One placeholder per id, with the SQL rebuilt for each list length. A null entry is bound as
   * NULL, and eventId IN (NULL) never matches, so null ids delete nothing while the other ids
   * still do.
   */
  public override suspend fun internalDeleteBreaksForEvents(eventIds: List<Long?>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM break WHERE eventId IN (")
    val _inputSize: Int = eventIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _cmd: Function1<SQLiteConnection, Unit> = { _connection ->
          bindIdsAndStep(_sql, eventIds, _connection)
        }
    performSuspending(__db, false, true, _cmd)
  }

  /**
   * Same shape for notifications, bound by bindIdsAndStepAgain with the same handling of nulls.
   */
  public override suspend fun internalDeleteNotificationsForEvents(eventIds: List<Long?>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM notification WHERE eventId IN (")
    val _inputSize: Int = eventIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _cmd: Function1<SQLiteConnection, Unit> = { _connection ->
          bindIdsAndStepAgain(_sql, eventIds, _connection)
        }
    performSuspending(__db, false, true, _cmd)
  }

  /**
   * Inserts all breaks through their adapter in a single write transaction.
   */
  public override suspend fun internalInsertBreaks(breaks: List<BreakTable>) {
    val _cmd: Function1<SQLiteConnection, Unit> = { _connection ->
          insertBreakTable(this, breaks, _connection)
        }
    performSuspending(__db, false, true, _cmd)
  }

  /**
   * Inserts all notifications through their adapter in a single write transaction.
   */
  public override suspend fun internalInsertNotifications(notifications: List<NotificationTable>) {
    val _cmd: Function1<SQLiteConnection, Unit> = { _connection ->
          insertNotificationTable(this, notifications, _connection)
        }
    performSuspending(__db, false, true, _cmd)
  }

  /**
   * EventDao's internalReplaceBreaksForEvent body run as one transaction, so its steps commit
   * together.
   */
  public override suspend fun internalReplaceBreaksForEvent(eventId: Long, breaks: List<BreakTable>) {
    performInTransactionSuspending(__db) {
      super@EventDao_Impl.internalReplaceBreaksForEvent(eventId, breaks)
    }
  }
  /**
   * Flow form of findShiftsAndEventsBetweenSelected: the same SQL and bindings, re-run in a
   * transaction whenever any of the six listed tables changes.
   */
  public override fun observeShiftsAndEventsBetweenSelected(
    startDate: Int,
    endDate: Int,
    eventType: Int,
    shiftType: Int,
  ): Flow<List<EventWithRelations>> = createFlow(__db, true, arrayOf(
      "break",
      "template",
      "calendar",
      "notification",
      "owner_user",
      "event"
  )) { connection ->
    loadEventsWithRelationsFourArgs("\n            SELECT event.* FROM event\n            \n    WHERE (\n        (\n            date >= ?\n            AND date <= ?\n            AND deleted = 0\n            AND event.type = ?\n        ) OR (\n            event.type = ?\n            AND date <= ?\n            AND endDate >= ?\n            AND recurrenceRule IS NULL\n            AND deleted = 0\n        ) OR (\n            event.type = ?\n            AND date <= ?\n            AND recurrenceRule IS NOT NULL\n            AND deleted = 0\n        )\n)\n\n            \n        AND EXISTS (\n            SELECT 1 FROM calendar \n            WHERE calendar.id = event.calendarId \n            AND (calendar.ownerUserId = event.ownerUserId OR (calendar.ownerUserId IS NULL AND event.ownerUserId IS NULL))\n            AND calendar.selected = 1\n            AND calendar.deleted = 0\n        )\n\n        ",
        startDate, endDate, shiftType, eventType, connection)
  }

  /**
   * Same query as findShiftsAndEventsBetween, re-run whenever one of the listed tables changes.
   */
  public override fun observeShiftsAndEventsBetweenAllCalendars(
    startDate: Int,
    endDate: Int,
    eventType: Int,
    shiftType: Int,
  ): Flow<List<EventWithRelations>> = createFlow(__db, true, arrayOf(
      "break",
      "template",
      "calendar",
      "notification",
      "owner_user",
      "event"
  )) { connection ->
    queryEventsWithRelations("\n        SELECT event.* FROM event\n        \n    WHERE (\n        (\n            date >= ?\n            AND date <= ?\n            AND deleted = 0\n            AND event.type = ?\n        ) OR (\n            event.type = ?\n            AND date <= ?\n            AND endDate >= ?\n            AND recurrenceRule IS NULL\n            AND deleted = 0\n        ) OR (\n            event.type = ?\n            AND date <= ?\n            AND recurrenceRule IS NOT NULL\n            AND deleted = 0\n        )\n)\n\n        AND ownerUserId IS NULL\n        ORDER BY date ASC, type ASC, allDay DESC, startTime ASC, cloudLastModified ASC\n    ",
        startDate, endDate, shiftType, eventType, this, connection)
  }

  /**
   * Flow form of findShiftsBetweenSelected through loadEventsWithRelations, which binds startDate
   * at 1, endDate at 2 and type at 3 through its parameters startDate, start and end.
   */
  public override fun observeShiftsBetweenSelected(
    startDate: Int,
    endDate: Int,
    type: Int,
  ): Flow<List<EventWithRelations>> = createFlow(__db, true, arrayOf(
      "break",
      "template",
      "calendar",
      "notification",
      "owner_user",
      "event"
  )) { connection ->
    loadEventsWithRelations("\n        SELECT event.* FROM event\n        WHERE date >= ?\n        AND date <= ?\n        AND type = ?\n        AND deleted = 0\n        AND ownerUserId IS NULL\n        \n        AND EXISTS (\n            SELECT 1 FROM calendar \n            WHERE calendar.id = event.calendarId \n            AND (calendar.ownerUserId = event.ownerUserId OR (calendar.ownerUserId IS NULL AND event.ownerUserId IS NULL))\n            AND calendar.selected = 1\n            AND calendar.deleted = 0\n        )\n\n        ORDER BY date ASC, type ASC, allDay DESC, startTime ASC, cloudLastModified ASC\n    ",
        startDate, endDate, type, this, connection)
  }

  /**
   * Flow of owner-less shifts of one type in the range, through loadEventsWithRelationsThreeArgs.
   */
  public override fun observeShiftsBetween(
    startDate: Int,
    endDate: Int,
    type: Int,
  ): Flow<List<EventWithRelations>> = createFlow(__db, true, arrayOf(
      "break",
      "template",
      "calendar",
      "notification",
      "owner_user",
      "event"
  )) { connection ->
    loadEventsWithRelationsThreeArgs("\n        SELECT event.* FROM event\n        WHERE date >= ?\n        AND date <= ?\n        AND type = ?\n        AND deleted = 0\n        AND ownerUserId IS NULL\n        ORDER BY date ASC, type ASC, allDay DESC, startTime ASC, cloudLastModified ASC\n    ",
        startDate, endDate, type, connection)
  }

  /**
   * Emits the matching event with all relations, or null while none matches. The query runs again
   * after any write to the six tables, including writes that touch other events.
   */
  public override fun observeEvent(uuid: String, ownerUserId: String?): Flow<EventWithRelations?> =
      createFlow(__db, true, arrayOf(
      "break",
      "template",
      "calendar",
      "notification",
      "owner_user",
      "event"
  )) { connection ->
    queryEventWithRelations("\n        SELECT * FROM event\n        WHERE eventUuid = ?\n        AND deleted = 0\n        AND (ownerUserId = ? OR ownerUserId IS NULL AND ? IS NULL)\n        ",
        uuid, ownerUserId, this, connection)
  }

  /**
   * Updates the given breaks in one write transaction.
   */
  public override suspend fun internalUpdateBreaks(breaks: List<BreakTable>) {
    return performSuspending(__db, false, true) { _connection ->
      performUpdateBreaks(breaks, _connection)
    }
  }

  /**
   * Sets startTime and endTime on every listed event with one statement. The SQL is built before
   * the transaction starts; updateByDoublesAndIds binds startTime at 1, endTime at 2 and the ids
   * from 3. Example: ids [7, 9] give IN (?,?) at positions 3 and 4. No other column is changed.
   */
  public override suspend fun internalUpdateStartEndForEvents(
    eventIds: List<Long>,
    startTime: Double,
    endTime: Double,
  ) {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE event SET startTime = ?, endTime = ? WHERE id IN (")
    appendPlaceholders(_stringBuilder, eventIds.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      updateByDoublesAndIds(_sql, startTime, endTime, eventIds, _connection)
    }
  }

  /**
   * Sets allDay on every listed event: updateFlagAndIds binds 1 or 0 at position 1 and the ids
   * from position 2.
   */
  public override suspend fun internalUpdateAllDayForEvents(eventIds: List<Long>, allDay: Boolean) {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE event SET allDay = ? WHERE id IN (")
    appendPlaceholders(_stringBuilder, eventIds.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      updateFlagAndIds(_sql, allDay, eventIds, _connection)
    }
  }

  /**
   * Updates the given notifications through their adapter in one write transaction.
   */
  public override suspend fun internalUpdateNotifications(notifications: List<NotificationTable>) {
    return performSuspending(__db, false, true) { _connection ->
      updateNotificationTables(this, notifications, _connection)
    }
  }

  // Runs the base implementation inside a single transaction.
  public override suspend fun internalReplaceNotificationsForEvent(
    eventId: Long,
    notifications: List<NotificationTable>,
  ) {
    return performInTransactionSuspending(__db) {
      super@EventDao_Impl.internalReplaceNotificationsForEvent(eventId, notifications)
    }
  }

  /**
   * EventDao's replaceNotificationsForEvent body run inside one transaction.
   */
  public override suspend fun replaceNotificationsForEvent(
    eventId: Long,
    notifications: List<NotificationTable>,
  ) {
    return performInTransactionSuspending(__db) {
      super@EventDao_Impl.replaceNotificationsForEvent(eventId, notifications)
    }
  }

  /**
   * EventDao's updateBreaks body inside one transaction.
   */
  public override suspend fun updateBreaks(breaks: List<BreakTable>) {
    return performInTransactionSuspending(__db) {
      super@EventDao_Impl.updateBreaks(breaks)
    }
  }

  /**
   * EventDao's updateNotifications body inside one transaction.
   */
  public override suspend fun updateNotifications(notifications: List<NotificationTable>) {
    return performInTransactionSuspending(__db) {
      super@EventDao_Impl.updateNotifications(notifications)
    }
  }

  /**
   * Updates one event in a write transaction; conflict handling is defined by
   * EventTableUpdateOrIgnoreAdapter.
   */
  public override suspend fun updateOrIgnore(item: EventTable) {
    return performSuspending(__db, false, true) { _connection ->
      performUpdateEvent(item, _connection)
    }
  }

  /**
   * Updates all the events in one write transaction.
   */
  public override suspend fun updateOrIgnore(items: List<EventTable>) {
    return performSuspending(__db, false, true) { _connection ->
      performUpdateEvents(items, _connection)
    }
  }

  /**
   * EventDao's updateOrIgnoreLocally for one event, run in a transaction.
   */
  public override suspend fun updateOrIgnoreLocally(item: EventTable) {
    return performInTransactionSuspending(__db) {
      super@EventDao_Impl.updateOrIgnoreLocally(item)
    }
  }

  /**
   * EventDao's updateOrIgnoreLocally for a list, run in one transaction.
   */
  public override suspend fun updateOrIgnoreLocally(items: List<EventTable>) {
    return performInTransactionSuspending(__db) {
      super@EventDao_Impl.updateOrIgnoreLocally(items)
    }
  }

  /**
   * Static helpers that hold the statement bodies. Helpers that need the DAO's private adapters or
   * fetch methods take the instance as a parameter; being nested in the class, the companion may
   * call those private members.
   */
  public companion object {
    /**
     * No converter instances need to be supplied, because DatabaseTypeConverters is called
     * statically.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /**
     * Runs a raw count query and returns the first column of the first row, or 0 when there is none.
     */
    @JvmStatic
    public fun prepareAndCount(
      sql: String,
      query: RoomRawQuery,
      connection: SQLiteConnection
    ): Int {
      // The statement is prepared on the connection that execRawQuery's run helper supplies.
      val _stmt: SQLiteStatement = connection.prepare(sql)
      try {
        // The binding function replays the arguments captured from the original query onto this
        // statement.
        query.getBindingFunction().invoke(_stmt)
        // Only the first row's first column is read, narrowed with toInt; 0 stands for an empty
        // result.
        return if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }

    /**
     * Gives callers that hold a DAO instance static access to the private template fetch; the
     * backticked name is the same function.
     */
    @JvmStatic
    public fun fetchTemplateRelationship(
      _internalEventDao: EventDao_Impl,
      connection: SQLiteConnection,
      _tmpMap: LongSparseArray<TemplateTableForEvent?>
    ): Unit {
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
      // Bindings: fromDate at 1 and 6; toDate at 2, 5 and 8; type at 3; pageSize at 4 and 7.
      // findShiftsAndEventsBetween and its flow pass startDate, endDate, shiftType and eventType,
      // so positions 4 and 7 carry eventType.
      val _stmt: SQLiteStatement = connection.prepare(sql)
      try {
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
        // The maps are created empty and filled by the key pass that follows.
        val _collectionBreak: LongSparseArray<ArrayList<BreakTable>> = LongSparseArray()
        val _collectionTemplate: LongSparseArray<TemplateTableForEvent?> = LongSparseArray()
        val _collectionCalendar: LongSparseArray<CalendarTable?> = LongSparseArray()
        val _collectionNotification: LongSparseArray<ArrayList<NotificationTable>> = LongSparseArray()
        val _collectionOwnerUser: ArrayMap<String, OwnerUserTable?> = ArrayMap()
        // Key pass over all rows, with the same key rules as the member mappers.
        while (_stmt.step()) {
          val _tmpKey: Long
          _tmpKey = _stmt.getLong(_columnIndexOfId)
          if (!_collectionBreak.containsKey(_tmpKey)) {
            _collectionBreak.put(_tmpKey, arrayListOf<BreakTable>())
          }
          val _tmpKey_1: Long?
          if (_stmt.isNull(_columnIndexOfTemplateId)) {
            _tmpKey_1 = null
          } else {
            _tmpKey_1 = _stmt.getLong(_columnIndexOfTemplateId)
          }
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
          val _tmpKey_3: Long
          _tmpKey_3 = _stmt.getLong(_columnIndexOfId)
          if (!_collectionNotification.containsKey(_tmpKey_3)) {
            _collectionNotification.put(_tmpKey_3, arrayListOf<NotificationTable>())
          }
          val _tmpKey_4: String?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmpKey_4 = null
          } else {
            _tmpKey_4 = _stmt.getText(_columnIndexOfOwnerUserId)
          }
          if (_tmpKey_4 != null) {
            // ArrayMap's indexed set with null, which is equivalent to put.
            _collectionOwnerUser[_tmpKey_4] = null
          }
        }
        // Rewind, keeping the eight bindings, so the build loop sees the same rows.
        _stmt.reset()
        // The fetch methods are private, so they are called through the instance passed in.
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
        // The build pass appends in row order, which follows the caller's ORDER BY.
        val _result: MutableList<EventWithRelations> = mutableListOf<EventWithRelations>()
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
          // Named arguments make the field mapping explicit; the values are the same as in the
          // positional mappers.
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
          // The stored ArrayList is a MutableList, so the cast succeeds; UNCHECKED_CAST in the
          // class header covers the generic warning.
          _tmpBreakCollection = checkNotNull(_collectionBreak.get(_tmpKey_5)) as MutableList<BreakTable>
          val _tmpTemplateCollection: TemplateTableForEvent?
          val _tmpKey_6: Long?
          if (_stmt.isNull(_columnIndexOfTemplateId)) {
            _tmpKey_6 = null
          } else {
            _tmpKey_6 = _stmt.getLong(_columnIndexOfTemplateId)
          }
          if (_tmpKey_6 != null) {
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
            _tmpCalendarCollection = _collectionCalendar.get(_tmpKey_7)
          } else {
            _tmpCalendarCollection = null
          }
          val _tmpNotificationCollection: MutableList<NotificationTable>
          val _tmpKey_8: Long
          _tmpKey_8 = _stmt.getLong(_columnIndexOfId)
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
            _tmpOwnerUserCollection = _collectionOwnerUser[_tmpKey_9]
          } else {
            _tmpOwnerUserCollection = null
          }
          // Named arguments match the EventWithRelations fields one to one.
          _item =
              EventWithRelations(event=_tmpEvent,breaks=_tmpBreakCollection,templateForEvent=_tmpTemplateCollection,calendar=_tmpCalendarCollection,notifications=_tmpNotificationCollection,owner=_tmpOwnerUserCollection)
          _result.add(_item)
        }
        return _result
      } finally {
        _stmt.close()
      }
    }

    /**
     * Static access to the private owner fetch.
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
     * Binds a Long at 1 and a text at 2, steps once and closes. internalDeleteBreak uses it for
     * its DELETE, so no rows are read.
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
      val _stmt: SQLiteStatement = connection.prepare(sql)
      try {
        // time goes to position 1 and lastModified to position 2. internalUpdateStartEndForEvents
        // passes startTime and endTime, matching SET startTime = ?, endTime = ?.
        _stmt.bindDouble(1, time)
        _stmt.bindDouble(2, lastModified)
        // The ids fill the IN list that follows the two double arguments
        var _argIndex: Int = 3
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        // One step runs the whole UPDATE.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }

    /**
     * Binds each text in order from position 1 and returns column 0 of every row.
     * findEventUuidsForUuids passes its lowercase uuids as cloudIds.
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
        while (_stmt.step()) {
          _result.add(_stmt.getText(0))
        }
        return _result
      } finally {
        _stmt.close()
      }
    }

    @JvmStatic
    public fun updateFlagAndIds(
      sql: String,
      flag: Boolean,
      ids: List<Long>,
      connection: SQLiteConnection
    ): Unit {
      val _stmt: SQLiteStatement = connection.prepare(sql)
      try {
        // flag is bound as 1 or 0 at position 1, and the ids from position 2; one step runs the
        // UPDATE.
        _stmt.bindLong(1, if (flag) 1L else 0L)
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
     * Binds one Long at position 1 and maps every row to an EventTable without relations.
     * findEventsForCalendar passes the calendar id.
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
        // A single pass is enough because no relations are loaded.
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
     * Static access to the private notification fetch.
     */
    @JvmStatic
    public fun fetchNotificationRelationship(
      _internalEventDao: EventDao_Impl,
      connection: SQLiteConnection,
      _tmpMap: LongSparseArray<ArrayList<NotificationTable>>
    ): Unit {
      _internalEventDao.`__fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable`(connection,
          _tmpMap)
    }

    /**
     * Binds ids as text from position 1, then filter at start + 1 and start + 2, and maps each row
     * to an EventTable without relations. start must equal the number of list placeholders:
     * findEventForUuid passes one uuid and 1, which puts the owner at 2 and 3.
     */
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
        _argIndex = start + 1
        val _tmpFilter: String? = filter
        // A null filter binds NULL at both positions, which the owner clause reads as a match for
        // owner-less rows only.
        if (_tmpFilter == null) {
          statement.bindNull(_argIndex)
        } else {
          statement.bindText(_argIndex, _tmpFilter)
        }
        _argIndex = start + 2
        val _tmpFilter_1: String? = filter
        if (_tmpFilter_1 == null) {
          statement.bindNull(_argIndex)
        } else {
          statement.bindText(_argIndex, _tmpFilter_1)
        }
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
        // The rows are mapped in one pass; no relation maps are needed.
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
          // The event is added directly, with positional arguments in EventTable's field order.
          _result.add(EventTable(_tmpId, _tmpEventUuid, _tmpDate, _tmpCloudId, _tmpCloudInSync,
              _tmpDeleted, _tmpLocalLastModified, _tmpCloudLastModified, _tmpLocation, _tmpNote,
              _tmpStartTime, _tmpEndTime, _tmpEndDate, _tmpAllDay, _tmpType, _tmpTitle,
              _tmpRecurrenceRule, _tmpTemplateId, _tmpCalendarId, _tmpOwnerUserId))
        }
        return _result
      } finally {
        statement.close()
      }
    }

    /**
     * Deletes the list through the given instance's private delete adapter.
     */
    internal fun deleteEventTables(
      __dao: EventDao_Impl,
      entity: List<EventTable>,
      connection: SQLiteConnection,
    ) {
      __dao.__deleteAdapterOfEventTable.handleMultiple(connection, entity)
    }

    /**
     * Updates the list through the private notification update adapter.
     */
    internal fun updateNotificationTables(
      __dao: EventDao_Impl,
      input: List<NotificationTable>,
      connection: SQLiteConnection,
    ) {
      __dao.__updateAdapterOfNotificationTable.handleMultiple(connection, input)
    }

    /**
     * Binds eventUuid at 1 and the nullable value named templateUuid at 2 and 3, then returns
     * column 0 of the first row. It returns null both when there is no row and when that column is
     * NULL. findIdByUuid passes ownerUserId as templateUuid.
     */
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
        statement.close()
      }
    }

    /**
     * Binds three Int arguments at positions 1 to 3 and returns all five relations per event.
     * findShiftsBetweenSelected passes startDate, endDate and type as start, end and end2.
     */
    internal fun shiftsBetweenSelectedQuery(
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
        val _collectionbreaks: LongSparseArray<ArrayList<BreakTable>> = LongSparseArray()
        val _collectiontemplate: LongSparseArray<TemplateTableForEvent?> = LongSparseArray()
        val _collectioncalendar: LongSparseArray<CalendarTable?> = LongSparseArray()
        val _collectionnotifications: LongSparseArray<ArrayList<NotificationTable>> = LongSparseArray()
        val _collectionownerUser: ArrayMap<String, OwnerUserTable?> = ArrayMap()
        // First pass collects the relation keys, the second pass builds the results.
        while (statement.step()) {
          // Key pass: one break list and one notification list per event id, plus placeholders for
          // the foreign keys.
          val _tmpKey_4: Long
          _tmpKey_4 = statement.getLong(_columnIndexOfId)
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
            _collectionownerUser.put(_tmpKey_8, null)
          }
        }
        // Rewind with the three bindings kept.
        statement.reset()
        // All five relations load before the build pass, through the instance passed in.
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
          // Indexed get on LongSparseArray; checkNotNull guards the same invariant as elsewhere,
          // one list per id seen in the key pass.
          _tmpBreaksCollection = checkNotNull(_collectionbreaks[_tmpKey_9])
          val _tmpTemplate: TemplateTableForEvent?
          val _tmpKey_10: Long?
          if (statement.isNull(_columnIndexOfTemplateId)) {
            _tmpKey_10 = null
          } else {
            _tmpKey_10 = statement.getLong(_columnIndexOfTemplateId)
          }
          if (_tmpKey_10 != null) {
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
            _tmpOwnerUser = _collectionownerUser[_tmpKey_13]
          } else {
            _tmpOwnerUser = null
          }
          // The result keeps the SQL's ORDER BY order.
          _result.add(EventWithRelations(_item, _tmpBreaksCollection, _tmpTemplate, _tmpCalendar,
              _tmpNotificationsCollection, _tmpOwnerUser))
        }
        return _result
      } finally {
        statement.close()
      }
    }

        /**
         * Deletes one event through the instance's private delete adapter.
         */
        private fun deleteEventTable(
            impl: EventDao_Impl,
            entity: EventTable,
            _connection: SQLiteConnection
        ): Unit {
            impl.__deleteAdapterOfEventTable.handle(_connection, entity)
        }

        // Loads the breaks for the event ids held as keys in the given map.
        private fun fetchBreaks(
            impl: EventDao_Impl,
            _connection: SQLiteConnection,
            _map: LongSparseArray<ArrayList<BreakTable>>
        ): Unit {
            impl.__fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(_connection, _map)
        }

        /**
         * Single-event loader for findFullEventForUuid and observeEvent. start is the uuid at
         * position 1 and arg is the owner at positions 2 and 3; it returns the first row's event
         * with all relations, or null.
         */
        private fun queryEventWithRelations(
            _sql: String,
            start: String,
            arg: String?,
            impl: EventDao_Impl,
            _connection: SQLiteConnection
        ): EventWithRelations? {
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, start)
                _argIndex = 2
                val _tmp: String? = arg
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindText(_argIndex, _tmp)
                }
                _argIndex = 3
                val _tmp_1: String? = arg
                if (_tmp_1 == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindText(_argIndex, _tmp_1)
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
                val _collectionBreak: LongSparseArray<ArrayList<BreakTable>> = LongSparseArray<ArrayList<BreakTable>>()
                val _collectionTemplate: LongSparseArray<TemplateTableForEvent?> =
                    LongSparseArray<TemplateTableForEvent?>()
                val _collectionCalendar: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
                val _collectionNotification: LongSparseArray<ArrayList<NotificationTable>> =
                    LongSparseArray<ArrayList<NotificationTable>>()
                val _collectionOwnerUser: ArrayMap<String, OwnerUserTable?> = ArrayMap<String, OwnerUserTable?>()
                while (_stmt.step()) {
                    val _tmpKey: Long = _stmt.getLong(_columnIndexOfId)
                    if (!_collectionBreak.containsKey(_tmpKey)) {
                        _collectionBreak.put(_tmpKey, ArrayList<BreakTable>())
                    }
                    // The run blocks only scope the temporaries; the behaviour matches the other
                    // key passes.
                    run {
                        val _tmpKey_1: Long? = if (_stmt.isNull(_columnIndexOfTemplateId)) null else _stmt.getLong(_columnIndexOfTemplateId)
                        if (_tmpKey_1 != null) {
                            _collectionTemplate.put(_tmpKey_1, null)
                        }
                    }
                    run {
                        val _tmpKey_2: Long? = if (_stmt.isNull(_columnIndexOfCalendarId)) null else _stmt.getLong(_columnIndexOfCalendarId)
                        if (_tmpKey_2 != null) {
                            _collectionCalendar.put(_tmpKey_2, null)
                        }
                    }
                    val _tmpKey_3: Long = _stmt.getLong(_columnIndexOfId)
                    if (!_collectionNotification.containsKey(_tmpKey_3)) {
                        _collectionNotification.put(_tmpKey_3, ArrayList<NotificationTable>())
                    }
                    run {
                        val _tmpKey_4: String? = if (_stmt.isNull(_columnIndexOfOwnerUserId)) null else _stmt.getText(_columnIndexOfOwnerUserId)
                        if (_tmpKey_4 != null) {
                            _collectionOwnerUser.put(_tmpKey_4, null)
                        }
                    }
                }
                // Rewind so that the step below returns the first row again.
                _stmt.reset()
                impl.__fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(_connection, _collectionBreak)
                impl.__fetchRelationshiptemplateAsappZentalinTemplatesDataDbTemplateTableForEvent(_connection, _collectionTemplate)
                impl.__fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection, _collectionCalendar)
                impl.__fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(_connection, _collectionNotification)
                impl.__fetchRelationshipownerUserAsappZentalinSharingDataDbOwnerUserTable(_connection, _collectionOwnerUser)
                val _result: EventWithRelations?
                if (_stmt.step()) {
                    val _tmp_2: EventTable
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
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
                    _tmpCloudInSync = _tmp_3 != 0
                    val _tmpDeleted: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfDeleted).toInt()
                    _tmpDeleted = _tmp_4 != 0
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
                    val _tmp_5: Int
                    _tmp_5 = _stmt.getLong(_columnIndexOfAllDay).toInt()
                    _tmpAllDay = _tmp_5 != 0
                    val _tmpType: EventType
                    val _tmp_6: Int
                    _tmp_6 = _stmt.getLong(_columnIndexOfType).toInt()
                    _tmpType = DatabaseTypeConverters.toEventType(_tmp_6)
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
                    val _tmp_7: LocationTable?
                    if (_stmt.isNull(_columnIndexOfAddress1) && _stmt.isNull(_columnIndexOfAddress2) && _stmt.isNull(_columnIndexOfLongitude) && _stmt.isNull(_columnIndexOfLatitude) && _stmt.isNull(_columnIndexOfViewport)) {
                        _tmp_7 = null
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
                        _tmp_7 = LocationTable(_tmpAddress1, _tmpAddress2, _tmpLongitude, _tmpLatitude, _tmpViewport)
                    }
                    _tmp_2 = EventTable(
                        _tmpId, _tmpEventUuid, _tmpDate, _tmpCloudId, _tmpCloudInSync,
                        _tmpDeleted, _tmpLocalLastModified, _tmpCloudLastModified,
                        _tmp_7, _tmpNote, _tmpStartTime, _tmpEndTime, _tmpEndDate, _tmpAllDay,
                        _tmpType, _tmpTitle, _tmpRecurrenceRule, _tmpTemplateId,
                        _tmpCalendarId, _tmpOwnerUserId
                    )
                    val _tmpBreaksCollection: ArrayList<BreakTable>?
                    val _key: Long
                    _key = _stmt.getLong(_columnIndexOfId)
                    _tmpBreaksCollection = _collectionBreak.get(_key)
                    // error throws when the list is missing, so the !! below cannot throw.
                    if (_tmpBreaksCollection == null) {
                        error("Required value was null.")
                    }
                    val _tmpTemplate: TemplateTableForEvent?
                    val _tmpKey_5: Long?
                    if (_stmt.isNull(_columnIndexOfTemplateId)) {
                        _tmpKey_5 = null
                    } else {
                        _tmpKey_5 = _stmt.getLong(_columnIndexOfTemplateId)
                    }
                    _tmpTemplate = if (_tmpKey_5 == null) {
                        null
                    } else {
                        _collectionTemplate.get(_tmpKey_5)
                    }
                    val _tmpCalendar: CalendarTable?
                    val _tmpKey_6: Long?
                    if (_stmt.isNull(_columnIndexOfCalendarId)) {
                        _tmpKey_6 = null
                    } else {
                        _tmpKey_6 = _stmt.getLong(_columnIndexOfCalendarId)
                    }
                    _tmpCalendar = if (_tmpKey_6 == null) {
                        null
                    } else {
                        _collectionCalendar.get(_tmpKey_6)
                    }
                    val _tmpNotificationsCollection: ArrayList<NotificationTable>?
                    val _key_1: Long
                    _key_1 = _stmt.getLong(_columnIndexOfId)
                    _tmpNotificationsCollection = _collectionNotification.get(_key_1)
                    if (_tmpNotificationsCollection == null) {
                        error("Required value was null.")
                    }
                    val _tmpOwnerUser: OwnerUserTable?
                    val _tmpKey_7: String?
                    if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
                        _tmpKey_7 = null
                    } else {
                        _tmpKey_7 = _stmt.getText(_columnIndexOfOwnerUserId)
                    }
                    _tmpOwnerUser = if (_tmpKey_7 == null) {
                        null
                    } else {
                        _collectionOwnerUser.get(_tmpKey_7)
                    }
                    _result = EventWithRelations(
                        _tmp_2, _tmpBreaksCollection!!, _tmpTemplate,
                        _tmpCalendar, _tmpNotificationsCollection!!, _tmpOwnerUser
                    )
                } else {
                    _result = null
                }
                return _result
            } finally {
                _stmt.close()
            }
        }

        /**
         * Single-event loader for findEventWithNotificationsForUuid. It binds like
         * queryEventWithRelations, but only calendar and notifications are gathered and fetched.
         */
        private fun queryEventWithNotifications(
            _sql: String,
            start: String,
            arg: String?,
            impl: EventDao_Impl,
            _connection: SQLiteConnection
        ): EventWithNotifications? {
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, start)
                _argIndex = 2
                val _tmp: String? = arg
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindText(_argIndex, _tmp)
                }
                _argIndex = 3
                val _tmp_1: String? = arg
                if (_tmp_1 == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindText(_argIndex, _tmp_1)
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
                val _collectionCalendar: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
                val _collectionNotification: LongSparseArray<ArrayList<NotificationTable>> =
                    LongSparseArray<ArrayList<NotificationTable>>()
                // Key pass: calendar keys, plus one empty notification list per event id.
                while (_stmt.step()) {
                    run {
                        val _tmpKey: Long? = if (_stmt.isNull(_columnIndexOfCalendarId)) null else _stmt.getLong(_columnIndexOfCalendarId)
                        if (_tmpKey != null) {
                            _collectionCalendar.put(_tmpKey, null)
                        }
                    }
                    val _tmpKey_1: Long = _stmt.getLong(_columnIndexOfId)
                    if (!_collectionNotification.containsKey(_tmpKey_1)) {
                        _collectionNotification.put(_tmpKey_1, ArrayList<NotificationTable>())
                    }
                }
                // Rewind, then load calendars and notifications for the collected keys.
                _stmt.reset()
                impl.__fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection, _collectionCalendar)
                impl.__fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(_connection, _collectionNotification)
                val _result: EventWithNotifications?
                if (_stmt.step()) {
                    val _tmpEthis: EventTable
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
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
                    _tmpCloudInSync = _tmp_2 != 0
                    val _tmpDeleted: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfDeleted).toInt()
                    _tmpDeleted = _tmp_3 != 0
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
                    val _tmp_4: Int
                    _tmp_4 = _stmt.getLong(_columnIndexOfAllDay).toInt()
                    _tmpAllDay = _tmp_4 != 0
                    val _tmpType: EventType
                    val _tmp_5: Int
                    _tmp_5 = _stmt.getLong(_columnIndexOfType).toInt()
                    _tmpType = DatabaseTypeConverters.toEventType(_tmp_5)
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
                    val _tmp_6: LocationTable?
                    if (_stmt.isNull(_columnIndexOfAddress1) && _stmt.isNull(_columnIndexOfAddress2) && _stmt.isNull(_columnIndexOfLongitude) && _stmt.isNull(_columnIndexOfLatitude) && _stmt.isNull(_columnIndexOfViewport)) {
                        _tmp_6 = null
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
                        _tmp_6 = LocationTable(_tmpAddress1, _tmpAddress2, _tmpLongitude, _tmpLatitude, _tmpViewport)
                    }
                    _tmpEthis = EventTable(
                        _tmpId, _tmpEventUuid, _tmpDate, _tmpCloudId, _tmpCloudInSync,
                        _tmpDeleted, _tmpLocalLastModified, _tmpCloudLastModified,
                        _tmp_6, _tmpNote, _tmpStartTime, _tmpEndTime, _tmpEndDate, _tmpAllDay,
                        _tmpType, _tmpTitle, _tmpRecurrenceRule, _tmpTemplateId,
                        _tmpCalendarId, _tmpOwnerUserId
                    )
                    val _tmpCalendar: CalendarTable?
                    val _tmpKey: Long?
                    if (_stmt.isNull(_columnIndexOfCalendarId)) {
                        _tmpKey = null
                    } else {
                        _tmpKey = _stmt.getLong(_columnIndexOfCalendarId)
                    }
                    _tmpCalendar = if (_tmpKey == null) {
                        null
                    } else {
                        _collectionCalendar.get(_tmpKey)
                    }
                    val _tmpNotificationsCollection: ArrayList<NotificationTable>?
                    val _key: Long
                    _key = _stmt.getLong(_columnIndexOfId)
                    _tmpNotificationsCollection = _collectionNotification.get(_key)
                    if (_tmpNotificationsCollection == null) {
                        error("Required value was null.")
                    }
                    // !! cannot throw here, because the error call above already stopped on a
                    // missing list.
                    _result = EventWithNotifications(_tmpEthis, _tmpCalendar, _tmpNotificationsCollection!!)
                } else {
                    _result = null
                }
                return _result
            } finally {
                _stmt.close()
            }
        }

    // Runs a statement that returns no rows.
    @JvmStatic
    fun executeStatement(sql: String, connection: SQLiteConnection) {
      // One step runs a statement that returns no rows; finally closes the statement even if the
      // step throws.
      val statement: SQLiteStatement = connection.prepare(sql)
      try {
        statement.step()
      } finally {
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
      val statement: SQLiteStatement = connection.prepare(sql)
      // try is used as an expression, so the list built inside it is the return value, and finally
      // still closes the statement.
      return try {
        // Positions 1 to 3 are bound in order; findShiftsBetween passes startDate, endDate and
        // type.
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
        // Rewind before the fetches; the bindings stay in place.
        statement.reset()
        impl.__fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(connection, _collectionBreak)
        impl.__fetchRelationshiptemplateAsappZentalinTemplatesDataDbTemplateTableForEvent(connection, _collectionTemplate)
        impl.__fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(connection, _collectionCalendar)
        impl.__fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(connection, _collectionNotification)
        impl.__fetchRelationshipownerUserAsappZentalinSharingDataDbOwnerUserTable(connection, _collectionOwnerUser)
        // The build pass appends one EventWithRelations per row, in statement order.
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
              _tmpTemplateId, _tmpCalendarId, _tmpOwnerUserId)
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
          // A null calendarId gives a null calendar without a lookup.
          val _tmpCalendar: CalendarTable? = if (_tmpKey_6 != null) _collectionCalendar.get(_tmpKey_6) else null
          val _tmpNotifications: List<NotificationTable> =
              checkNotNull(_collectionNotification.get(statement.getLong(_columnIndexOfId)))
          val _tmpKey_7: String?
          if (statement.isNull(_columnIndexOfOwnerUserId)) {
            _tmpKey_7 = null
          } else {
            _tmpKey_7 = statement.getText(_columnIndexOfOwnerUserId)
          }
          val _tmpOwnerUser: OwnerUserTable? = if (_tmpKey_7 != null) _collectionOwnerUser.get(_tmpKey_7) else null
          _result.add(EventWithRelations(_item, _tmpBreaksCollection, _tmpTemplate, _tmpCalendar,
              _tmpNotifications, _tmpOwnerUser))
        }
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
      val statement: SQLiteStatement = connection.prepare(sql)
      return try {
        // firstArg is a Long bound as is, and secondArg is an Int widened to Long.
        // findFullEventsAffectedByTemplateChange passes templateId and today.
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
        // The rewind keeps templateId and today bound for the build pass.
        statement.reset()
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
              _tmpTemplateId, _tmpCalendarId, _tmpOwnerUserId)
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
          val _tmpOwnerUser: OwnerUserTable? = if (_tmpKey_7 != null) _collectionOwnerUser.get(_tmpKey_7) else null
          _result.add(EventWithRelations(_item, _tmpBreaksCollection, _tmpTemplate, _tmpCalendar,
              _tmpNotifications, _tmpOwnerUser))
        }
        _result
      } finally {
        statement.close()
      }
    }

        /**
         * Binds one Int at position 1 and returns each event with only its calendar. Every element
         * added is non-null, although the list type allows null.
         */
        @JvmStatic
        public fun loadCalendarEvents(sql:String,arg:Int,impl:EventDao_Impl,_connection:SQLiteConnection):List<EventWithCalendar?> {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, arg.toLong())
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
                val _columnIndexOfRecurrenceRule: Int = getColumnIndexOrThrow(_stmt,
                    "recurrenceRule")
                val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "templateId")
                val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
                val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt,
                    "ownerUserId")
                val _columnIndexOfLocationAddress1: Int = getColumnIndexOrThrow(_stmt,
                    "location_address1")
                val _columnIndexOfLocationAddress2: Int = getColumnIndexOrThrow(_stmt,
                    "location_address2")
                val _columnIndexOfLocationLongitude: Int = getColumnIndexOrThrow(_stmt,
                    "location_longitude")
                val _columnIndexOfLocationLatitude: Int = getColumnIndexOrThrow(_stmt,
                    "location_latitude")
                val _columnIndexOfLocationViewport: Int = getColumnIndexOrThrow(_stmt,
                    "location_viewport")
                // Only calendar keys are collected; no other relation is loaded here.
                val _collectionCalendar: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
                // First pass: collect calendar ids so related calendars load in one batch
                while (_stmt.step()) {
                    val _tmpKey: Long?
                    if (_stmt.isNull(_columnIndexOfCalendarId)) {
                        _tmpKey = null
                    } else {
                        _tmpKey = _stmt.getLong(_columnIndexOfCalendarId)
                    }
                    if (_tmpKey != null) {
                        _collectionCalendar.put(_tmpKey, null)
                    }
                }
                // Rewind, then fill the calendar map before building rows.
                _stmt.reset()
                impl.__fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection,
                    _collectionCalendar)
                val _result:
                        MutableList<EventWithCalendar?> = mutableListOf<EventWithCalendar?>()
                while (_stmt.step()) {
                    var _item: EventWithCalendar
                    val _tmpEvent: EventTable
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpEventUuid: String
                    _tmpEventUuid = _stmt.getText(_columnIndexOfEventUuid)
                    val _tmpDate: Long
                    // date and endDate are read as Long here and narrowed with toInt in the
                    // constructor call.
                    _tmpDate = _stmt.getLong(_columnIndexOfDate)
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
                    val _tmpEndDate: Long
                    _tmpEndDate = _stmt.getLong(_columnIndexOfEndDate)
                    val _tmpAllDay: Boolean
                    _tmpAllDay = _stmt.getLong(_columnIndexOfAllDay).toInt() != 0
                    val _tmpType: EventType
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfType).toInt()
                    _tmpType = app.zentalin.common.data.room.DatabaseTypeConverters.toEventType(_tmp)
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
                    val _tmp_1: String?
                    if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getText(_columnIndexOfOwnerUserId)
                    }
                    _tmpOwnerUserId = if (_tmp_1 != null) app.zentalin.calendar.domain.models.OwnerUserId(_tmp_1) else null
                    // The negated test builds the location when any of the five columns is set,
                    // the same rule the other mappers use.
                    val _tmpLocation: LocationTable?
                    if (!(_stmt.isNull(_columnIndexOfLocationAddress1) && _stmt.isNull(_columnIndexOfLocationAddress2) && _stmt.isNull(_columnIndexOfLocationLongitude) && _stmt.isNull(_columnIndexOfLocationLatitude) && _stmt.isNull(_columnIndexOfLocationViewport))) {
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
                        _tmpLocation = LocationTable(
                            address1 = _tmpAddress1,
                            address2 = _tmpAddress2,
                            longitude = _tmpLongitude,latitude = _tmpLatitude,viewport = _tmpViewport)
                    } else {
                        _tmpLocation = null
                    }
                    _tmpEvent = EventTable(
                        id = _tmpId,eventUuid = _tmpEventUuid,date = _tmpDate.toInt(),
                        cloudId = _tmpCloudId,
                        cloudInSync = _tmpCloudInSync,
                        deleted = _tmpDeleted,localLastModified = _tmpLocalLastModified,
                        cloudLastModified = _tmpCloudLastModified,
                        location = _tmpLocation,note = _tmpNote,startTime = _tmpStartTime,
                        endTime = _tmpEndTime,
                        endDate = _tmpEndDate.toInt(),allDay = _tmpAllDay,type = _tmpType,
                        title = _tmpTitle,recurrenceRule = _tmpRecurrenceRule,templateId = _tmpTemplateId,
                        calendarId = _tmpCalendarId,ownerUserId = _tmpOwnerUserId)
                    val _tmpCalendar: CalendarTable?
                    val _tmpKey_1: Long?
                    if (_stmt.isNull(_columnIndexOfCalendarId)) {
                        _tmpKey_1 = null
                    } else {
                        _tmpKey_1 = _stmt.getLong(_columnIndexOfCalendarId)
                    }
                    // A null calendarId gives a null calendar; a key without a row gives the
                    // stored null.
                    _tmpCalendar = if (_tmpKey_1 != null) {
                        _collectionCalendar.get(_tmpKey_1)
                    } else {
                        null
                    }
                    _item = EventWithCalendar(event = _tmpEvent,calendar = _tmpCalendar)
                    _result.add(_item)
                }
                return _result
            } finally {
                _stmt.close()
            }
        }

        /**
         * Three Int bindings, in order, to startDate, start and end. observeShiftsBetweenSelected
         * passes startDate, endDate and type, so its date >= ?, date <= ? and type = ? receive
         * those values.
         */
        @JvmStatic
        public fun loadEventsWithRelations(sql:String,startDate:Int,start:Int,end:Int,impl:EventDao_Impl,_connection:SQLiteConnection):List<EventWithRelations>
        {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, startDate.toLong())
                _argIndex = 2
                _stmt.bindLong(_argIndex, start.toLong())
                _argIndex = 3
                _stmt.bindLong(_argIndex, end.toLong())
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
                val _collectionBreaks: LongSparseArray<ArrayList<BreakTable>> = LongSparseArray<ArrayList<BreakTable>>()
                val _collectionTemplate: LongSparseArray<TemplateTableForEvent?> = LongSparseArray<TemplateTableForEvent?>()
                val _collectionCalendar: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
                val _collectionNotifications: LongSparseArray<ArrayList<NotificationTable>> = LongSparseArray<ArrayList<NotificationTable>>()
                val _collectionOwnerUser: ArrayMap<String, OwnerUserTable?> = ArrayMap<String, OwnerUserTable?>()
                // First pass: collect keys of all relations so they load in batches
                while (_stmt.step()) {
                    val _tmpKey: Long
                    _tmpKey = _stmt.getLong(_columnIndexOfId)
                    if (!_collectionBreaks.containsKey(_tmpKey)) {
                        _collectionBreaks.put(_tmpKey, arrayListOf<BreakTable>())
                    }
                    val _tmpKey_1: Long?
                    if (_stmt.isNull(_columnIndexOfTemplateId)) {
                        _tmpKey_1 = null
                    } else {
                        _tmpKey_1 = _stmt.getLong(_columnIndexOfTemplateId)
                    }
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
                    val _tmpKey_3: Long
                    _tmpKey_3 = _stmt.getLong(_columnIndexOfId)
                    if (!_collectionNotifications.containsKey(_tmpKey_3)) {
                        _collectionNotifications.put(_tmpKey_3, arrayListOf<NotificationTable>())
                    }
                    val _tmpKey_4: String?
                    if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
                        _tmpKey_4 = null
                    } else {
                        _tmpKey_4 = _stmt.getText(_columnIndexOfOwnerUserId)
                    }
                    if (_tmpKey_4 != null) {
                        _collectionOwnerUser.put(_tmpKey_4, null)
                    }
                }
                // Rewind, keeping the three bindings, before loading the five relations.
                _stmt.reset()
                impl.__fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(_connection,
                    _collectionBreaks)
                impl.__fetchRelationshiptemplateAsappZentalinTemplatesDataDbTemplateTableForEvent(_connection,
                    _collectionTemplate)
                impl.__fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection,
                    _collectionCalendar)
                impl.__fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(_connection,
                    _collectionNotifications)
                impl.__fetchRelationshipownerUserAsappZentalinSharingDataDbOwnerUserTable(_connection,
                    _collectionOwnerUser)
                val _result: MutableList<EventWithRelations> = mutableListOf<EventWithRelations>()
                while (_stmt.step()) {
                    var _item: EventWithRelations
                    val _tmpEvent: EventTable
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpEventUuid: String
                    _tmpEventUuid = _stmt.getText(_columnIndexOfEventUuid)
                    val _tmpDate: Long
                    _tmpDate = _stmt.getLong(_columnIndexOfDate)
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
                    val _tmpEndDate: Long
                    _tmpEndDate = _stmt.getLong(_columnIndexOfEndDate)
                    val _tmpAllDay: Boolean
                    _tmpAllDay = _stmt.getLong(_columnIndexOfAllDay).toInt() != 0
                    val _tmpType: EventType
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfType).toInt()
                    _tmpType = app.zentalin.common.data.room.DatabaseTypeConverters.toEventType(_tmp)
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
                    val _tmp_1: String?
                    if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getText(_columnIndexOfOwnerUserId)
                    }
                    _tmpOwnerUserId = if (_tmp_1 != null) app.zentalin.calendar.domain.models.OwnerUserId(_tmp_1) else null
                    val _tmpLocation: LocationTable?
                    if (!(_stmt.isNull(_columnIndexOfLocationAddress1) && _stmt.isNull(_columnIndexOfLocationAddress2) && _stmt.isNull(_columnIndexOfLocationLongitude) && _stmt.isNull(_columnIndexOfLocationLatitude) && _stmt.isNull(_columnIndexOfLocationViewport))) {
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
                        _tmpLocation = LocationTable(
                            address1 = _tmpAddress1,
                            address2 = _tmpAddress2,
                            longitude = _tmpLongitude,latitude = _tmpLatitude,viewport = _tmpViewport)
                    } else {
                        _tmpLocation = null
                    }
                    _tmpEvent = EventTable(
                        id = _tmpId,eventUuid = _tmpEventUuid,date = _tmpDate.toInt(),
                        cloudId = _tmpCloudId,
                        cloudInSync = _tmpCloudInSync,deleted = _tmpDeleted,
                        localLastModified = _tmpLocalLastModified,
                        cloudLastModified = _tmpCloudLastModified,
                        location = _tmpLocation,note = _tmpNote,startTime = _tmpStartTime,
                        endTime = _tmpEndTime,
                        endDate = _tmpEndDate.toInt(),allDay = _tmpAllDay,type = _tmpType,
                        title = _tmpTitle,recurrenceRule = _tmpRecurrenceRule,templateId = _tmpTemplateId,
                        calendarId = _tmpCalendarId,ownerUserId = _tmpOwnerUserId)
                    val _tmpBreaksCollection:
                            MutableList<BreakTable>
                    val _tmpKey_5: Long
                    _tmpKey_5 = _stmt.getLong(_columnIndexOfId)
                    // checkNotNull holds because the key pass gave every id a list.
                    _tmpBreaksCollection = checkNotNull(_collectionBreaks.get(_tmpKey_5))
                    val _tmpTemplate: TemplateTableForEvent?
                    val _tmpKey_6: Long?
                    if (_stmt.isNull(_columnIndexOfTemplateId)) {
                        _tmpKey_6 = null
                    } else {
                        _tmpKey_6 = _stmt.getLong(_columnIndexOfTemplateId)
                    }
                    _tmpTemplate = if (_tmpKey_6 != null) {
                        _collectionTemplate.get(_tmpKey_6)
                    } else {
                        null
                    }
                    val _tmpCalendar: CalendarTable?
                    val _tmpKey_7: Long?
                    if (_stmt.isNull(_columnIndexOfCalendarId)) {
                        _tmpKey_7 = null
                    } else {
                        _tmpKey_7 = _stmt.getLong(_columnIndexOfCalendarId)
                    }
                    _tmpCalendar = if (_tmpKey_7 != null) {
                        _collectionCalendar.get(_tmpKey_7)
                    } else {
                        null
                    }
                    val _tmpNotificationsCollection:
                            MutableList<NotificationTable>
                    val _tmpKey_8: Long
                    _tmpKey_8 = _stmt.getLong(_columnIndexOfId)
                    _tmpNotificationsCollection = checkNotNull(_collectionNotifications.get(_tmpKey_8))
                    val _tmpOwnerUser: OwnerUserTable?
                    val _tmpKey_9: String?
                    if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
                        _tmpKey_9 = null
                    } else {
                        _tmpKey_9 = _stmt.getText(_columnIndexOfOwnerUserId)
                    }
                    _tmpOwnerUser = if (_tmpKey_9 != null) {
                        _collectionOwnerUser.get(_tmpKey_9)
                    } else {
                        null
                    }
                    _item =
                        EventWithRelations(
                            event = _tmpEvent,
                            breaks = _tmpBreaksCollection,templateForEvent = _tmpTemplate,
                            calendar = _tmpCalendar,
                            notifications = _tmpNotificationsCollection,owner = _tmpOwnerUser
                        )
                    _result.add(_item)
                }
                return _result
            } finally {
                _stmt.close()
            }
        }

    /**
     * Inserts all breaks through the instance's private adapter on the caller's connection.
     */
    private fun insertBreakTable(
      _this: EventDao_Impl,
      entity: List<BreakTable>,
      _connection: SQLiteConnection,
    ): Unit = _this.__insertAdapterOfBreakTable.insert(_connection, entity)

    /**
     * Loads events with their calendar and notifications for two Int arguments bound at positions
     * 1 and 2. findRecurringNotificationsWithEvent passes startDate and endDate through the
     * parameters named calendarId and now.
     */
    private fun queryEventsWithNotifications(
      _sql: String,
      calendarId: Int,
      now: Int,
      _this: EventDao_Impl,
      _connection: SQLiteConnection,
    ): List<EventWithNotifications> {
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, calendarId.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, now.toLong())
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
        val _collectionCalendar: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
        val _collectionNotifications: LongSparseArray<ArrayList<NotificationTable>> =
            LongSparseArray<ArrayList<NotificationTable>>()
        // First pass collects the relation keys, the second builds the results.
        while (_stmt.step()) {
          val _tmpKey: Long?
          if (_stmt.isNull(_columnIndexOfCalendarId)) {
            _tmpKey = null
          } else {
            _tmpKey = _stmt.getLong(_columnIndexOfCalendarId)
          }
          if (_tmpKey != null) {
            _collectionCalendar.put(_tmpKey, null)
          }
          // Only the first row with a given id creates its list. Duplicate rows produced by the
          // notification join reuse it.
          val _tmpKey_1: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionNotifications.containsKey(_tmpKey_1)) {
            _collectionNotifications.put(_tmpKey_1, arrayListOf<NotificationTable>())
          }
        }
        // Rewind, then fetch calendars and notifications for the collected keys.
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
          // Duplicate rows of one event receive the same list object.
          val _tmpNotificationsCollection: MutableList<NotificationTable>? =
              _collectionNotifications.get(_stmt.getLong(_columnIndexOfId))
          if (_tmpNotificationsCollection == null) {
            error("Required value was null.")
          }
          // Each row, duplicates included, adds one EventWithNotifications.
          _result.add(EventWithNotifications(_tmpEvent, _tmpCalendar, _tmpNotificationsCollection))
        }
        return _result
      } finally {
        _stmt.close()
      }
    }

    /**
     * Inserts all notifications through the instance's private adapter.
     */
    private fun insertNotificationTable(
      _this: EventDao_Impl,
      entity: List<NotificationTable>,
      _connection: SQLiteConnection,
    ): Unit = _this.__insertAdapterOfNotificationTable.insert(_connection, entity)

    /**
     * Binds each id from position 1, using NULL for a null entry, then steps once.
     * internalDeleteBreaksForEvents uses it.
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

    /**
     * Loads notifications and, for each one, its event with template and calendar. dateFrom goes
     * through dateToTimestamp to position 1; if that gives null, NULL is bound and date >= NULL
     * matches no row. The Int named now is bound at position 2, which
     * findAllNotificationsWithEvent fills with limit.
     */
    private fun queryNotificationsWithTemplate(
      _sql: String,
      dateFrom: Date,
      now: Int,
      _this: EventDao_Impl,
      _connection: SQLiteConnection,
    ): List<NotificationWithEventAndTemplate> {
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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
        // Keyed by the notification's eventId; the nested fetch replaces each null with an
        // EventWithTemplate.
        val _collectionEvent: LongSparseArray<EventWithTemplate?> = LongSparseArray<EventWithTemplate?>()
        while (_stmt.step()) {
          val _tmpKey: Long?
          if (_stmt.isNull(_columnIndexOfEventId)) {
            _tmpKey = null
          } else {
            _tmpKey = _stmt.getLong(_columnIndexOfEventId)
          }
          if (_tmpKey != null) {
            _collectionEvent.put(_tmpKey, null)
          }
        }
        _stmt.reset()
        // This fetch runs its own two-pass load for the events' templates and calendars.
        _this.__fetchRelationshipeventAsappZentalinEventDataDbEventWithTemplate(_connection,
            _collectionEvent)
        val _result: MutableList<NotificationWithEventAndTemplate> =
            mutableListOf<NotificationWithEventAndTemplate>()
        while (_stmt.step()) {
          val _tmpNotification: NotificationTable
          val _tmpId: Long = _stmt.getLong(_columnIndexOfId)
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
          // A notification without an eventId, or whose event was not found, gets a null event.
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
     * Same body as bindIdsAndStep; internalDeleteNotificationsForEvents calls this one.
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

    /**
     * Binds the ids from position 1 and maps each row to an EventTable without relations.
     * findEventsByIds builds the matching IN list.
     */
    public fun eventsByIdsQuery(
      sql: String,
      ids: List<Long>,
      connection: SQLiteConnection
    ): List<EventTable> {
      val _stmt: SQLiteStatement = connection.prepare(sql)
      try {
        var _argIndex: Int = 1
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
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
     * Binds the template id and the day, then returns the first column of every row.
     */
    public fun findEventUuidsAffectedChunk(
      sql: String,
      templateId: Long,
      day: Int,
      connection: SQLiteConnection
    ): List<String> {
      val _stmt: SQLiteStatement = connection.prepare(sql)
      try {
        // templateId is bound at 1 and day at 2; column 0 of each row is the selected eventUuid.
        _stmt.bindLong(1, templateId)
        _stmt.bindLong(2, day.toLong())
        val _result: MutableList<String> = mutableListOf<String>()
        while (_stmt.step()) {
          _result.add(_stmt.getText(0))
        }
        return _result
      } finally {
        _stmt.close()
      }
    }

    /**
     * Reads the events through [queryEventTables], then loads the calendar and the notifications
     * of all of them at once.
     */
    public fun eventsWithNotificationsForUuidsQuery(
      sql: String,
      uuids: List<String>,
      inputSize: Int,
      ownerUserId: String?,
      impl: EventDao_Impl,
      connection: SQLiteConnection
    ): List<EventWithNotifications> {
      // Reads all events first through queryEventTables, then collects calendar and notification
      // keys from the EventTable objects, so the statement is stepped only once and no reset is
      // needed.
      val _events: List<EventTable> = queryEventTables(sql, uuids, inputSize, ownerUserId, connection)
      val _collectionCalendarTable: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
      val _collectionNotifications: LongSparseArray<ArrayList<NotificationTable>> =
          LongSparseArray<ArrayList<NotificationTable>>()
      // Each event id gets one list, and a repeated id keeps its first list.
      for (_event: EventTable in _events) {
        val _calendarId: Long? = _event.calendarId
        if (_calendarId != null) {
          _collectionCalendarTable.put(_calendarId, null)
        }
        if (!_collectionNotifications.containsKey(_event.id)) {
          _collectionNotifications.put(_event.id, arrayListOf<NotificationTable>())
        }
      }
      // Both fetches receive maps built from the already mapped events rather than from a
      // statement.
      impl.__fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(connection,
          _collectionCalendarTable)
      impl.__fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(connection,
          _collectionNotifications)
      // Results follow the order of _events. An event with a null calendarId gets a null calendar
      // without a lookup, and checkNotNull holds because the loop above gave every event id a
      // list.
      return _events.map { _event ->
        EventWithNotifications(
          event = _event,
          calendar = _event.calendarId?.let { _collectionCalendarTable.get(it) },
          notifications = checkNotNull(_collectionNotifications.get(_event.id))
        )
      }
    }
  }
}
