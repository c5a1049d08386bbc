/*
 * Realm record pairing a calendar entry UUID with the time its task was created.
 */
package app.zentalin.db

import io.realm.RealmObject
import java.util.Date

open class CalendarSyncTaskRealm : RealmObject(), CalendarSyncTask {

    /**
     * Must be assigned before calendarEntryUuid() is read, or the access throws.
     */
    lateinit var calendarEntryUuidRealm: String
    override fun calendarEntryUuid(): String? { return calendarEntryUuidRealm }

    /** The date when the task was created. */
    var createdRealm: Date = Date()
    override fun created(): Date? { return createdRealm }

}
