/*
 * Realm-stored Report that also carries the cloud bookkeeping columns required by
 * CloudObjectRealm. Each getter reads its column directly. The update methods write those same
 * bookkeeping columns one at a time.
 */
package app.zentalin.db

import app.zentalin.Constants
import io.realm.RealmList
import io.realm.RealmObject
import java.util.UUID

open class ReportRealm : Report, RealmObject(), CloudObjectRealm {

    /**
     * A fresh random value for each new instance, kept until updateUuidRealm replaces it.
     */
    var uuidRealm: String = UUID.randomUUID().toString()
    var cloudIdRealm: String? = null
    var cloudInSyncRealm: Boolean = false
    var deletedRealm: Boolean = false
    var localLastModifiedRealm: Double = 0.0
    var cloudLastModifiedRealm: Double = 0.0

    /**
     * titleRealm, configRealm and typeRealm have no default and must be assigned before their
     * getters are read.
     */
    lateinit var titleRealm: String
    var skipTemplatesRealm: RealmList<String> = RealmList()
    lateinit var configRealm: String
    var sortOrderRealm: Int = 0
    lateinit var typeRealm: String
    var autoCreatedRealm: Boolean = false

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

    override fun title(): String {
        return titleRealm
    }

    /**
     * An empty stored config is reported as "{}", the same fallback ReportJson uses for null.
     */
    override fun config(): String {
        val config = configRealm
        return if (config.isNotEmpty()) {
            config
        } else {
            "{}"
        }
    }

    override fun sortOrder(): Int {
        return sortOrderRealm
    }

    override fun type(): String {
        return typeRealm
    }

    /**
     * Returns the RealmList itself typed as List, not a separate list.
     */
    override fun skipTemplates(): List<String> {
        return skipTemplatesRealm
    }

    override fun autoCreated(): Boolean {
        return autoCreatedRealm
    }

    /**
     * A constant rather than a column, so every report gives the same cloud class name.
     */
    override fun cloudClassName(): String {
        return Constants.CLOUD_NAME_REPORT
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
