/*
 * Stores a template as a Realm object with title, abbreviation, color, times, breaks, location and
 * alert, plus archive, sort-order and creation fields. It implements CloudObjectRealm for sync
 * bookkeeping and BaseLocationBreakRealm for the shared location and break editing. The
 * initializer assigns a random UUID and an empty break list, and each update method sets or
 * changes exactly one field.
 */
package app.zentalin.common.data.realm

import io.realm.RealmList
import io.realm.RealmObject
import java.util.Date
import java.util.UUID

open class TemplateRealm : RealmObject(), CloudObjectRealm, BaseLocationBreakRealm {

    override lateinit var titleRealm: String
    override lateinit var abbreviationRealm: String
    override lateinit var colorRealm: String
    override var allDayRealm = false
    var archivedRealm = false
    override var startTimeRealm = 0.0
    override var endTimeRealm = 0.0
    /**
     * Because this is a val, the list instance itself is never replaced; to swap a whole set of
     * breaks, callers run clearBreaks and then addBreak once for each new entry.
     */
    final override val breaksRealm: RealmList<BreakRealm>
    override var locationRealm: LocationRealm? = null
    override var alertRealm: Double? = null
    var sortOrderRealm = 0
    lateinit var createdRealm: Date
    final override var uuidRealm: String
    override var localLastModifiedRealm = 0.0
    override var cloudIdRealm: String? = null
    override var cloudLastModifiedRealm = 0.0
    override var cloudInSyncRealm = false
    override var deletedRealm = false

    init {
        uuidRealm = UUID.randomUUID().toString()
        breaksRealm = RealmList()
    }

    override fun updateCloudIdRealm(cloudId: String?) {
        cloudIdRealm = cloudId
    }

    override fun updateCloudInSyncRealm(inSync: Boolean) {
        cloudInSyncRealm = inSync
    }

    override fun updateCloudLastModifiedRealm(cloudLastModified: Double) {
        cloudLastModifiedRealm = cloudLastModified
    }

    override fun updateDeletedRealm(deleted: Boolean) {
        deletedRealm = deleted
    }

    override fun updateLocalLastModifiedRealm(localLastModified: Double) {
        localLastModifiedRealm = localLastModified
    }

    override fun updateUuidRealm(uuid: String) {
        uuidRealm = uuid
    }

    override fun updateLocation(location: LocationRealm?) {
        locationRealm = location
    }

    override fun clearBreaks() {
        breaksRealm.clear()
    }

    override fun addBreak(breakObject: BreakRealm) {
        breaksRealm.add(breakObject)
    }

}
