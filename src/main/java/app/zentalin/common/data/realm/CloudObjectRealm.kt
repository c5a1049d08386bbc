/*
 * Pairs each sync-related field with its own update method, so implementers expose values
 * read-only and change them one field at a time.
 */
package app.zentalin.common.data.realm

interface CloudObjectRealm {
    val uuidRealm: String
    val localLastModifiedRealm: Double
    val cloudLastModifiedRealm: Double
    /**
     * Nullable; updateCloudIdRealm also accepts null.
     */
    val cloudIdRealm: String?
    val deletedRealm: Boolean
    val cloudInSyncRealm: Boolean

    fun updateUuidRealm(uuid: String)
    fun updateLocalLastModifiedRealm(localLastModified: Double)
    fun updateCloudLastModifiedRealm(cloudLastModified: Double)
    fun updateCloudIdRealm(cloudId: String?)
    fun updateDeletedRealm(deleted: Boolean)
    fun updateCloudInSyncRealm(inSync: Boolean)
}
