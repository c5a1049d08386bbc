/*
 * Adds a setter for each CloudObject field so sync code can write Realm-backed metadata behind the
 * read-only getters.
 */
package app.zentalin.db

interface CloudObjectRealm : CloudObject {
    fun updateUuidRealm(uuid: String)
    fun updateCloudIdRealm(cloudId: String?)
    fun updateCloudInSyncRealm(inSync: Boolean)
    fun updateLocalLastModifiedRealm(localLastModified: Double)
    fun updateCloudLastModifiedRealm(cloudLastModified: Double)
    fun updateDeletedRealm(deleted: Boolean)
}
