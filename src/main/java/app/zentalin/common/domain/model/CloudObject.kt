/*
 * Contract for a record mirrored to the cloud, exposing its id, both modification times and its
 * sync and deletion flags.
 */
package app.zentalin.common.domain.model

interface CloudObject {
    val uuid: String
    val localLastModified: Double
    val cloudLastModified: Double
    val cloudId: String?
    val cloudInSync: Boolean
    val deleted: Boolean
}
