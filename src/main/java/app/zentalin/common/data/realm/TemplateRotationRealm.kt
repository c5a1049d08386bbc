/*
 * Stores one template rotation in Realm along with the sync bookkeeping fields that
 * CloudObjectRealm requires. Each update method assigns exactly one of those fields and does
 * nothing else.
 */
package app.zentalin.common.data.realm

import io.realm.RealmList
import io.realm.RealmObject
import java.util.UUID

open class TemplateRotationRealm: RealmObject(), CloudObjectRealm {
    /**
     * Each new instance gets a fresh random UUID string, and updateUuidRealm replaces it
     * wholesale.
     */
    override var uuidRealm: String = UUID.randomUUID().toString()
    override var cloudIdRealm: String? = null
    override var cloudInSyncRealm: Boolean = false
    override var deletedRealm: Boolean = false
    override var localLastModifiedRealm: Double = 0.0
    override var cloudLastModifiedRealm: Double = 0.0
    var titleRealm: String? = null
    var daysRealm: Int = 0
    var sortOrderRealm: Int = 0
    /**
     * Starts empty, and nothing in this class keeps daysRealm in step with the size of this list.
     */
    var templateDaysRealm: RealmList<TemplateRotationDayRealm> = RealmList()

    override fun updateCloudIdRealm(cloudId: String?) {
        this.cloudIdRealm = cloudId
    }

    override fun updateCloudInSyncRealm(inSync: Boolean) {
        this.cloudInSyncRealm = inSync
    }

    override fun updateCloudLastModifiedRealm(cloudLastModified: Double) {
        this.cloudLastModifiedRealm = cloudLastModified
    }

    override fun updateDeletedRealm(deleted: Boolean) {
        this.deletedRealm = deleted
    }

    override fun updateLocalLastModifiedRealm(localLastModified: Double) {
        this.localLastModifiedRealm = localLastModified
    }

    override fun updateUuidRealm(uuid: String) {
        this.uuidRealm = uuid
    }
}
