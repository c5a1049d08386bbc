/*
 * Plain in-memory CloudObject whose values live in mutable fields. The copy constructor snapshots
 * another CloudObject's metadata into those fields, so later changes to the source do not reach
 * the copy.
 */
package app.zentalin.db

import java.util.UUID

open class CloudObjectDummy : CloudObject {
    /**
     * A fresh random UUID is the default, and the copy constructor overwrites it.
     */
    var uuidDummy: String = UUID.randomUUID().toString()
    var cloudIdDummy: String? = null
    var cloudInSyncDummy: Boolean = false
    var localLastModifiedDummy: Double = 0.0
    var cloudModifiedDummy: Double = 0.0
    var deletedDummy: Boolean = false

    constructor()

    constructor(cloudObject: CloudObject) {
        uuidDummy = cloudObject.uuid()
        cloudIdDummy = cloudObject.cloudId()
        cloudInSyncDummy = cloudObject.cloudInSync()
        localLastModifiedDummy = cloudObject.localLastModified()
        cloudModifiedDummy = cloudObject.cloudLastModified()
        deletedDummy = cloudObject.deleted()
    }

    override fun uuid(): String {
        return uuidDummy
    }

    override fun cloudId(): String? {
        return cloudIdDummy
    }

    override fun cloudInSync(): Boolean {
        return cloudInSyncDummy
    }

    override fun localLastModified(): Double {
        return localLastModifiedDummy
    }

    override fun cloudLastModified(): Double {
        return cloudModifiedDummy
    }

    /**
     * This name is fixed whatever the copied source's cloudClassName was, because the copy
     * constructor does not read it.
     */
    override fun cloudClassName(): String {
        return "CloudObject"
    }

    override fun deleted(): Boolean {
        return deletedDummy
    }
}
