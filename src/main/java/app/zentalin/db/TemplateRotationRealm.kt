/*
 * Realm-persisted TemplateRotation that also carries cloud sync bookkeeping: uuid, local and cloud
 * modification times, cloud id, an in-sync flag and a deleted flag. Each of these has a getter
 * plus an updateXRealm setter that CloudObjectRealm requires. The rotation data itself is the
 * title, day count, sort order and a Realm list of TemplateRotationDayRealm entries.
 */
package app.zentalin.db

import app.zentalin.Constants
import io.realm.RealmList
import io.realm.RealmObject
import java.util.UUID

/**
 * Declared open because Realm subclasses its model classes.
 */
open class TemplateRotationRealm : RealmObject(), TemplateRotation,CloudObjectRealm {

    /**
     * Each new instance gets its own random UUID unless updateUuidRealm replaces it.
     */
    var uuidRealm: String = UUID.randomUUID().toString()

    override fun uuid(): String {
        return uuidRealm
    }

    override fun updateUuidRealm(uuid:String) {
        uuidRealm = uuid
    }

    var localLastModifiedRealm = 0.0

    override fun localLastModified(): Double {
        return localLastModifiedRealm
    }

    override fun updateLocalLastModifiedRealm(localLastModified: Double) {
        localLastModifiedRealm = localLastModified
    }

    var cloudLastModifiedRealm = 0.0

    override fun cloudLastModified(): Double {
        return cloudLastModifiedRealm
    }

    override fun updateCloudLastModifiedRealm(cloudLastModified: Double) {
        cloudLastModifiedRealm = cloudLastModified
    }

    var cloudIdRealm: String? = null

    override fun cloudId(): String? {
        return cloudIdRealm
    }

    override fun updateCloudIdRealm(cloudId: String?) {
        cloudIdRealm = cloudId
    }

    var cloudInSyncRealm = false

    override fun cloudInSync(): Boolean {
        return cloudInSyncRealm
    }

    override fun updateCloudInSyncRealm(inSync: Boolean) {
        cloudInSyncRealm = inSync
    }

    var deletedRealm = false

    override fun deleted(): Boolean {
        return deletedRealm
    }

    override fun updateDeletedRealm(deleted: Boolean) {
        this.deletedRealm = deleted
    }

    override fun cloudClassName(): String {
        return Constants.CLOUD_NAME_TEMPLATE_ROTATION
    }

    /**
     * This field has no default, so it must be assigned before title() is read.
     */
    lateinit var titleRealm: String

    override fun title(): String {
        return titleRealm
    }

    var daysRealm = 0

    override fun days(): Int {
        return daysRealm
    }

    var sortOrderRealm = 0

    override fun sortOrder(): Int {
        return sortOrderRealm
    }

    var templateDaysRealm: RealmList<TemplateRotationDayRealm> = RealmList()

    /**
     * The RealmList is returned as is; List is covariant, so the list of TemplateRotationDayRealm
     * serves as a list of TemplateRotationDay.
     */
    override fun templateDays(): List<TemplateRotationDay> {
        return templateDaysRealm
    }
}
