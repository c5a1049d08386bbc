/*
 * Sync metadata a record exposes: identity, cloud id, sync flag, timestamps and deletion.
 */
package app.zentalin.db

interface CloudObject {
    fun uuid(): String
    fun cloudId(): String?
    fun cloudInSync(): Boolean
    fun localLastModified(): Double
    fun cloudLastModified(): Double
    fun cloudClassName(): String
    fun deleted(): Boolean
}
