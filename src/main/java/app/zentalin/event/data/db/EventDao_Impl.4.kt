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
import app.zentalin.event.domain.models.EventType
import app.zentalin.shared.data.db.BreakTable
import app.zentalin.shared.data.db.LocationTable
import app.zentalin.shared.data.db.NotificationTable
import app.zentalin.sharing.data.db.OwnerUserTable
import app.zentalin.templates.data.db.TemplateTableForEvent

import kotlin.Unit

/**
 * Room DAO for events. The companion helpers take the DAO instance as a parameter, so they reach
 * its private adapter and relationship loaders through that reference instead of through this.
 */
class EventDao_Impl : EventDao() {
    /**
     * Deletes an EventTable row by its entity. Every delete in this class goes through this one
     * adapter.
     */
    private val __deleteAdapterOfEventTable: EntityDeleteOrUpdateAdapter<EventTable>

    companion object {
        // Runs the delete on the connection the caller supplies, so it joins whatever transaction
        // that connection is in.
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

        // Loads one event with its breaks, template, calendar, notifications and owner user, or
        // returns null when the query yields no row. The statement is stepped twice. The first
        // pass gathers relation keys from every row. After the reset, only the first row is mapped
        // into the result.
        private fun queryEventWithRelations(
            _sql: String,
            start: String,
            arg: String?,
            impl: EventDao_Impl,
            _connection: SQLiteConnection
        ): EventWithRelations? {
            // The statement is closed in the finally block below, so it is released even when a
            // column lookup or a relation load throws.
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Bind order must match the placeholders in _sql. start always fills placeholder
                // 1.
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, start)
                // The same arg value fills both placeholders 2 and 3. A null arg is bound as SQL
                // NULL in both places rather than being skipped.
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
                // Every column named here must be in the query's result set. If one is missing,
                // the lookup throws before any row is read.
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
                // Relation maps keyed by event id (breaks, notifications) or by foreign key
                // (template, calendar, owner user). The loaders called after the first pass fill
                // in their values.
                val _collectionBreak: LongSparseArray<ArrayList<BreakTable>> = LongSparseArray<ArrayList<BreakTable>>()
                val _collectionTemplate: LongSparseArray<TemplateTableForEvent?> =
                    LongSparseArray<TemplateTableForEvent?>()
                val _collectionCalendar: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
                val _collectionNotification: LongSparseArray<ArrayList<NotificationTable>> =
                    LongSparseArray<ArrayList<NotificationTable>>()
                val _collectionOwnerUser: ArrayMap<String, OwnerUserTable?> = ArrayMap<String, OwnerUserTable?>()
                // First pass: collect keys from every row. Rows after the first add keys here but
                // never become results.
                while (_stmt.step()) {
                    val _tmpKey: Long = _stmt.getLong(_columnIndexOfId)
                    // Each event id gets an empty list up front, so an event with no breaks still
                    // maps to an empty list, not null. The containsKey check keeps one list when
                    // the same id appears on more than one row.
                    if (!_collectionBreak.containsKey(_tmpKey)) {
                        _collectionBreak.put(_tmpKey, ArrayList<BreakTable>())
                    }
                    run {
                        // A null templateId adds no key, so no template is looked up for that row.
                        // Repeated ids put the same key again, which is harmless.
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
                    // Same empty-list setup as for breaks, here for notifications.
                    val _tmpKey_3: Long = _stmt.getLong(_columnIndexOfId)
                    if (!_collectionNotification.containsKey(_tmpKey_3)) {
                        _collectionNotification.put(_tmpKey_3, ArrayList<NotificationTable>())
                    }
                    run {
                        // Owner user ids are text, so they are keyed in an ArrayMap instead of a
                        // LongSparseArray.
                        val _tmpKey_4: String? = if (_stmt.isNull(_columnIndexOfOwnerUserId)) null else _stmt.getText(_columnIndexOfOwnerUserId)
                        if (_tmpKey_4 != null) {
                            _collectionOwnerUser.put(_tmpKey_4, null)
                        }
                    }
                }
                // Rewinds the statement and keeps the bound arguments, so the next step reads the
                // first row again.
                _stmt.reset()
                // The relation maps must be filled before the row is mapped below. Moving these
                // calls after the second step would leave every relation empty or null.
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
                    // The stored integer is narrowed with toInt, which keeps only the low 32 bits.
                    // A value fits unchanged only within Int range. endDate below is read the same
                    // way.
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
                    // Any nonzero stored value reads as true. For example, 1 and 2 both give true,
                    // and only 0 gives false.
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
                    // The stored type is an integer that DatabaseTypeConverters turns into an
                    // EventType.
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
                    // The location counts as absent only when all five location columns are null.
                    // If any one is set, a LocationTable is built from all five.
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
                    // Constructor arguments are positional. The location goes between
                    // cloudLastModified and note, so changing the EventTable field order means
                    // changing this call.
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
                    // The id is read again from the current row to find the list created in the
                    // first pass.
                    _tmpBreaksCollection = _collectionBreak.get(_key)
                    if (_tmpBreaksCollection == null) {
                        // Reached only if the first pass did not register this id. Since the same
                        // row was stepped in both passes, the key is expected to be there.
                        error("Required value was null.")
                    }
                    val _tmpTemplate: TemplateTableForEvent?
                    val _tmpKey_5: Long?
                    if (_stmt.isNull(_columnIndexOfTemplateId)) {
                        _tmpKey_5 = null
                    } else {
                        _tmpKey_5 = _stmt.getLong(_columnIndexOfTemplateId)
                    }
                    // With no templateId there is no lookup. With an id the loader did not
                    // resolve, the map's null placeholder stays and the template is null.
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
                    // Owner user follows the same rule: a null id or an unresolved id gives null.
                    _tmpOwnerUser = if (_tmpKey_7 == null) {
                        null
                    } else {
                        _collectionOwnerUser.get(_tmpKey_7)
                    }
                    // The !! cannot fail here, because both null cases already ended in error
                    // above.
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

        // Same two-pass read as queryEventWithRelations, but it resolves only the calendar and
        // notifications. templateId and ownerUserId are still read into the EventTable, yet their
        // rows are not loaded.
        private fun queryEventWithNotifications(
            _sql: String,
            start: String,
            arg: String?,
            impl: EventDao_Impl,
            _connection: SQLiteConnection
        ): EventWithNotifications? {
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Same binding as in queryEventWithRelations: start at placeholder 1 and arg at
                // both 2 and 3.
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
                // First pass collects calendar ids and gives every event id an empty notification
                // list, so an event without notifications maps to an empty list.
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
                // Rewind, then load the calendars and notifications before the first row is
                // stepped again and mapped.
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
                    // Location is null only when all five location columns are null, as in
                    // queryEventWithRelations.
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
                    // A null calendarId, or an id the loader left unresolved, gives a null
                    // calendar.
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
                    // The !! cannot fail, because a missing list already raised an error above.
                    _result = EventWithNotifications(_tmpEthis, _tmpCalendar, _tmpNotificationsCollection!!)
                } else {
                    _result = null
                }
                return _result
            } finally {
                _stmt.close()
            }
        }
    }
}
