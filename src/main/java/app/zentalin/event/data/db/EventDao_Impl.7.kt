package app.zentalin.event.data.db

import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.event.domain.models.EventType
import app.zentalin.shared.data.db.BreakTable
import app.zentalin.shared.data.db.LocationTable
import app.zentalin.shared.data.db.NotificationTable
import app.zentalin.sharing.data.db.OwnerUserTable
import app.zentalin.templates.data.db.TemplateTableForEvent

/**
 * Runs the event queries on a caller-supplied connection and attaches the related rows that each
 * event refers to.
 */
class EventDao_Impl : EventDao() {

    companion object {
        /**
         * Maps every row of sql to an event with its calendar. The single placeholder in sql is
         * bound to arg. Every item added is non-null, and a query with no rows returns an empty
         * list.
         */
        @JvmStatic
        public fun loadCalendarEvents(sql:String,arg:Int,impl:EventDao_Impl,_connection:SQLiteConnection):List<EventWithCalendar?> {
            // The finally block closes this statement on every path, including when a column
            // lookup or a relation fetch throws.
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                // Placeholders are 1-based, so sql must contain exactly one parameter for arg.
                _stmt.bindLong(_argIndex, arg.toLong())
                // Each lookup throws if the query does not return a column with this exact name.
                // Any sql passed in must therefore select all of these columns, including the
                // location_ prefixed columns of the embedded location.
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
                // Maps calendar id to calendar. It starts with a null value per id and is filled
                // in by the fetch below.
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
                        // If several events share a calendar id, the same key is stored again with
                        // null, so each calendar id is fetched only once.
                        _collectionCalendar.put(_tmpKey, null)
                    }
                }
                // Rewinds the statement so the second pass steps over the same rows again. Bound
                // parameters are kept across a reset, so arg does not need to be bound again.
                _stmt.reset()
                // Loads every collected calendar in one batch instead of one query per event.
                // Calendar ids with no matching row keep their null value.
                impl.__fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection,
                    _collectionCalendar)
                val _result:
                        MutableList<EventWithCalendar?> = mutableListOf<EventWithCalendar?>()
                // Second pass: build each event from the row and attach the calendar already
                // loaded for its id.
                while (_stmt.step()) {
                    var _item: EventWithCalendar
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
                    // Any nonzero stored value counts as true, for example 1 or 2. Only 0 is
                    // false.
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
                    // A stored owner id string is wrapped in OwnerUserId. A null column gives a
                    // null owner id, not an empty one.
                    _tmpOwnerUserId = if (_tmp_1 != null) app.zentalin.calendar.domain.models.OwnerUserId(_tmp_1) else null
                    // The location is null only when all five location columns are null. If any
                    // one of them holds a value, a LocationTable is built, and address1 is read as
                    // non-null text.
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
                    // date and endDate are read as Long and narrowed to Int. Stored values outside
                    // the Int range would not keep their value.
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
                    // An event with no calendar id, or whose calendar was not found by the batch
                    // fetch, gets a null calendar.
                    _tmpCalendar = if (_tmpKey_1 != null) {
                        _collectionCalendar.get(_tmpKey_1)
                    } else {
                        null
                    }
                    _item = EventWithCalendar(event = _tmpEvent,calendar = _tmpCalendar)
                    _result.add(_item)
                }
                // The list keeps the row order produced by sql.
                return _result
            } finally {
                _stmt.close()
            }
        }

        /**
         * Maps every row of sql to an event with its breaks, template, calendar, notifications and
         * owner user. Each relation is loaded in a batch between the two passes over the rows.
         */
        @JvmStatic
        public fun loadEventsWithRelations(sql:String,startDate:Int,start:Int,end:Int,impl:EventDao_Impl,_connection:SQLiteConnection):List<EventWithRelations>
        {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                // The three parameters are bound in the order startDate, start, end to
                // placeholders 1, 2 and 3. sql must list its placeholders in that order.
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
                // Breaks and notifications are one-to-many, keyed by event id, with one list per
                // event. Template and calendar are optional single rows keyed by Long, and the
                // owner user is keyed by its String id, so it uses ArrayMap.
                val _collectionBreaks: LongSparseArray<MutableList<BreakTable>> = LongSparseArray<MutableList<BreakTable>>()
                val _collectionTemplate: LongSparseArray<TemplateTableForEvent?> = LongSparseArray<TemplateTableForEvent?>()
                val _collectionCalendar: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
                val _collectionNotifications: LongSparseArray<MutableList<NotificationTable>> = LongSparseArray<MutableList<NotificationTable>>()
                val _collectionOwnerUser: ArrayMap<String, OwnerUserTable?> = ArrayMap<String, OwnerUserTable?>()
                // First pass: collect keys of all relations so they load in batches
                while (_stmt.step()) {
                    val _tmpKey: Long
                    _tmpKey = _stmt.getLong(_columnIndexOfId)
                    // Every event id gets an empty list up front, so an event with no breaks ends
                    // up with an empty list, not a missing entry. The containsKey check keeps an
                    // existing list when the same id appears in more than one row.
                    if (!_collectionBreaks.containsKey(_tmpKey)) {
                        _collectionBreaks.put(_tmpKey, mutableListOf<BreakTable>())
                    }
                    val _tmpKey_1: Long?
                    if (_stmt.isNull(_columnIndexOfTemplateId)) {
                        _tmpKey_1 = null
                    } else {
                        _tmpKey_1 = _stmt.getLong(_columnIndexOfTemplateId)
                    }
                    if (_tmpKey_1 != null) {
                        // Events without a template are skipped here and get a null template in
                        // the second pass.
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
                    // Same rule as for breaks: an empty list per event id, created only once per
                    // id.
                    if (!_collectionNotifications.containsKey(_tmpKey_3)) {
                        _collectionNotifications.put(_tmpKey_3, mutableListOf<NotificationTable>())
                    }
                    val _tmpKey_4: String?
                    if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
                        _tmpKey_4 = null
                    } else {
                        _tmpKey_4 = _stmt.getText(_columnIndexOfOwnerUserId)
                    }
                    if (_tmpKey_4 != null) {
                        // Owner users are keyed by the raw id text, the same value that the second
                        // pass reads back for lookup.
                        _collectionOwnerUser.put(_tmpKey_4, null)
                    }
                }
                // Rewinds to the first row for the second pass. The three bound parameters stay
                // bound.
                _stmt.reset()
                // Each fetch fills the values of its map in place. All five must finish before the
                // second pass, because that pass only reads from these maps. For a query with no
                // rows, the fetches receive empty maps.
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
                // Second pass: build each event and join it with the related rows already in
                // memory, without further queries per row.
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
                    // The first pass put a list under every event id, so this lookup always finds
                    // one for rows seen then. checkNotNull turns a missing entry into an
                    // IllegalStateException.
                    _tmpBreaksCollection = checkNotNull(_collectionBreaks.get(_tmpKey_5))
                    val _tmpTemplate: TemplateTableForEvent?
                    val _tmpKey_6: Long?
                    if (_stmt.isNull(_columnIndexOfTemplateId)) {
                        _tmpKey_6 = null
                    } else {
                        _tmpKey_6 = _stmt.getLong(_columnIndexOfTemplateId)
                    }
                    // A null template id, or a template id with no loaded row, gives a null
                    // template.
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
                    // Same lookup rule as the template: a null id or a calendar that was not found
                    // gives null.
                    _tmpCalendar = if (_tmpKey_7 != null) {
                        _collectionCalendar.get(_tmpKey_7)
                    } else {
                        null
                    }
                    val _tmpNotificationsCollection:
                            MutableList<NotificationTable>
                    val _tmpKey_8: Long
                    _tmpKey_8 = _stmt.getLong(_columnIndexOfId)
                    // Guaranteed to find a list for the same reason as the breaks: every event id
                    // got an empty list in the first pass.
                    _tmpNotificationsCollection = checkNotNull(_collectionNotifications.get(_tmpKey_8))
                    val _tmpOwnerUser: OwnerUserTable?
                    val _tmpKey_9: String?
                    if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
                        _tmpKey_9 = null
                    } else {
                        _tmpKey_9 = _stmt.getText(_columnIndexOfOwnerUserId)
                    }
                    // The owner user is looked up by the same text that was collected in the first
                    // pass. A missing owner id or an unfound owner gives null.
                    _tmpOwnerUser = if (_tmpKey_9 != null) {
                        _collectionOwnerUser.get(_tmpKey_9)
                    } else {
                        null
                    }
                    // Events that share an id share the same breaks and notifications list
                    // instances, because both maps hold one list per id.
                    _item =
                        EventWithRelations(
                            event = _tmpEvent,
                            breaks = _tmpBreaksCollection,template = _tmpTemplate,
                            calendar = _tmpCalendar,
                            notifications = _tmpNotificationsCollection,ownerUser = _tmpOwnerUser
                        )
                    _result.add(_item)
                }
                return _result
            } finally {
                // Runs on success and on failure, so the prepared statement is never left open
                // after return.
                _stmt.close()
            }
        }
    }
}
