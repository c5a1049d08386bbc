/*
 * Stores a report as a Realm object that also carries the cloud sync fields required by
 * CloudObjectRealm. The initializer gives each new instance a random UUID and an empty skip list,
 * and each update method only assigns its one field.
 */
package app.zentalin.common.data.realm

import io.realm.RealmList
import io.realm.RealmObject
import java.util.UUID

open class ReportRealm : RealmObject(), CloudObjectRealm {
    var titleRealm: String? = null
    lateinit var configRealm: String
    var typeRealm: String? = null
    var sortOrderRealm: Int = 0
    var autoCreatedRealm = false
    /**
     * Declared without an initializer, this list is set in init, so a new report starts with an
     * empty list rather than null.
     */
    var skipTemplatesRealm: RealmList<String>
    final override var uuidRealm: String
    override var localLastModifiedRealm: Double = 0.0
    override var cloudIdRealm: String? = null
    override var cloudLastModifiedRealm: Double = 0.0
    override var cloudInSyncRealm = false
    override var deletedRealm = false

    init {
        // A fresh random id is created on construction; updateUuidRealm can replace it afterwards.
        uuidRealm = UUID.randomUUID().toString()
        skipTemplatesRealm = RealmList()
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

}
