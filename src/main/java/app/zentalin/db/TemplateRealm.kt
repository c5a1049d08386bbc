/*
 * Stores a template as a Realm object, keeping its template values alongside cloud sync state
 * (cloud id, in-sync flag, both modification times, deleted flag). The update methods write that
 * state and the getters read it back. Breaks and location are held as Realm objects and are
 * changed through clearBreaks, addBreak and updateLocation.
 */
package app.zentalin.db

import app.zentalin.Constants
import io.realm.RealmList
import io.realm.RealmObject
import java.util.Date
import java.util.UUID

/**
 * Realm model classes must be open so that Realm can subclass them.
 */
open class TemplateRealm :
    RealmObject(),
    Template,
    CloudObjectRealm,
    BaseLocationBreakRealm {
    /**
     * The lateinit strings and createdRealm must be set before they are read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var abbreviationRealm: String
    var cloudIdRealm: String? = null
    var cloudInSyncRealm: Boolean = false
    var cloudLastModifiedRealm: Double = 0.0
    lateinit var colorRealm: String
    lateinit var createdRealm: Date
    var deletedRealm: Boolean = false
    var endTimeRealm: Double = 0.0
    var localLastModifiedRealm: Double = 0.0
    var uuidRealm: String
    var breaksRealm: RealmList<BreakRealm>
    var locationRealm: LocationRealm? = null
    var alertRealm: Double? = null
    lateinit var titleRealm: String
    var sortOrderRealm: Int = 0
    var startTimeRealm: Double = 0.0
    var allDayRealm: Boolean = false
    var archivedRealm: Boolean = false

    /**
     * Each new instance gets a fresh random UUID and an empty break list; updateUuidRealm can
     * replace the UUID afterwards.
     */
    init {
        uuidRealm = UUID.randomUUID().toString()
        breaksRealm = RealmList()
    }

    /**
     * On a managed Realm object, this and the other update methods must run inside a Realm write
     * transaction.
     */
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

    override fun uuid(): String {
        return uuidRealm
    }

    override fun localLastModified(): Double {
        return localLastModifiedRealm
    }

    override fun cloudLastModified(): Double {
        return cloudLastModifiedRealm
    }

    override fun cloudId(): String? {
        return cloudIdRealm
    }

    override fun cloudInSync(): Boolean {
        return cloudInSyncRealm
    }

    override fun deleted(): Boolean {
        return deletedRealm
    }

    override fun location(): Location? {
        return locationRealm
    }

    /**
     * Returns the live RealmList, not a copy.
     */
    override fun breaks(): List<Break> {
        return breaksRealm
    }

    override fun cloudClassName(): String {
        return Constants.CLOUD_NAME_TEMPLATE
    }

    override fun abbreviation(): String {
        return abbreviationRealm
    }

    override fun color(): String {
        return colorRealm
    }

    override fun archived(): Boolean {
        return archivedRealm
    }

    // A negative stored alert value means no alert
    override fun alert(): Double? {
        // For example, a stored -1.0 reads as null, while 0.0 and 30.0 are returned unchanged.
        return if (alertRealm != null && alertRealm!! < 0.0) null else alertRealm
    }

    override fun title(): String {
        return titleRealm
    }

    override fun startTime(): Double {
        return startTimeRealm
    }

    override fun endTime(): Double {
        return endTimeRealm
    }

    override fun allDay(): Boolean {
        return allDayRealm
    }

    override fun sortOrder(): Int {
        return sortOrderRealm
    }

    override fun updateLocation(location: LocationRealm?) {
        locationRealm = location
    }

    /**
     * To replace the breaks, call this first and then addBreak for each new one, since addBreak
     * only appends.
     */
    override fun clearBreaks() {
        breaksRealm.clear()
    }

    override fun addBreak(breakObject: BreakRealm) {
        breaksRealm.add(breakObject)
    }
}
