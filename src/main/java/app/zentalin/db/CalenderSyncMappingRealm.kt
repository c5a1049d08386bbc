/*
 * Realm-persisted form of a calendar sync mapping. Each interface getter returns its matching
 * stored field unchanged, so the derived start, end and duration come from the interface's default
 * methods.
 */
package app.zentalin.db

import io.realm.RealmObject

/**
 * Realm model classes must be open so the library can subclass them.
 */
open class CalenderSyncMappingRealm : RealmObject(), CalenderSyncMapping {
    /**
     * Reading either lateinit field before it is set throws UninitializedPropertyAccessException.
     */
    lateinit var calendarEntryUuidRealm: String
    lateinit var calendarEntryTitleRealm: String
    var calendarEntryCalendarNameRealm: String? = null
    var calendarEntryStartTimeRealm: Double = 0.0
    var calendarEntryEndTimeRealm: Double = 0.0
    var calendarEntryDateRealm: Int = 0
    var calendarEntryAllDayRealm: Boolean = false

    override fun calendarEntryUuid(): String {
        return calendarEntryUuidRealm
    }

    override fun calendarEntryTitle(): String {
        return calendarEntryTitleRealm
    }

    override fun calendarEntryCalendarName(): String? {
        return calendarEntryCalendarNameRealm
    }

    override fun calendarEntryStartTime(): Double {
        return calendarEntryStartTimeRealm
    }

    override fun calendarEntryEndTime(): Double {
        return calendarEntryEndTimeRealm
    }

    override fun calendarEntryDate(): Int {
        return calendarEntryDateRealm
    }

    override fun calendarEntryAllDay(): Boolean {
        return calendarEntryAllDayRealm
    }
}
