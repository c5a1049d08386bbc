/*
 * Realm record for a calendar entry awaiting sync; its entry UUID is the primary key, so each
 * entry appears at most once.
 */
package app.zentalin.common.data.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class CalendarSyncTaskRealm: RealmObject() {
    @PrimaryKey
    lateinit var calendarEntryUuidRealm: String
    /**
     * Defaults to the moment the object is constructed.
     */
    var createdRealm: Date = Date()
}
