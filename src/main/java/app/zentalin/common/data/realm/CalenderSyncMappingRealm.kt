/*
 * Realm record copying a calendar entry's title, start and end times, date, calendar name and
 * all-day flag, keyed by the entry's UUID.
 */
package app.zentalin.common.data.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CalenderSyncMappingRealm: RealmObject() {
    @PrimaryKey
    lateinit var calendarEntryUuidRealm : String
    lateinit var calendarEntryTitleRealm: String
    var calendarEntryStartTimeRealm: Double = 0.0
    var calendarEntryEndTimeRealm: Double = 0.0

    /**
     * The date is kept as an Int, separate from the Double start and end times.
     */
    var calendarEntryDateRealm: Int = 0
    var calendarEntryCalendarNameRealm: String? = null
    var calendarEntryAllDayRealm: Boolean = false
}
