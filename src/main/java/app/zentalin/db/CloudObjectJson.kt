/*
 * CloudObject view of a JSON payload. uuid, deleted and updatedAt come from its fields, while the
 * other metadata getters return constants.
 */
package app.zentalin.db

import app.zentalin.util.timeIntervalSince1970
import java.util.Date

open class CloudObjectJson : CloudObject {

    lateinit var uuid: String
    var cloudId: String? = null
    var updatedAt: Date? = null
    var deleted: Boolean = false
    var cloudInSync: Boolean = false

    constructor()

    /**
     * Copies only uuid and deleted, so cloudId, updatedAt and cloudInSync keep their defaults.
     */
    constructor(cloudObject: CloudObject) {
        uuid = cloudObject.uuid()
        deleted = cloudObject.deleted()
    }

    override fun uuid(): String {
        return uuid
    }

    override fun cloudId(): String? {
        return "1"
    }

    override fun cloudInSync(): Boolean {
        return false
    }

    override fun localLastModified(): Double {
        return 0.0
    }

    override fun cloudLastModified(): Double {
        // A null updatedAt counts as the epoch.
        return timeIntervalSince1970(updatedAt ?: Date(0)).value
    }

    override fun cloudClassName(): String {
        return "notImplemented"
    }

    override fun deleted(): Boolean {
        return deleted
    }
}
