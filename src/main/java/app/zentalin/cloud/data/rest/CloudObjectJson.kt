/*
 * Contract for synced objects: an identifier, an optional update time and a deletion flag.
 */
package app.zentalin.cloud.data.rest

import java.util.Date

interface CloudObjectJson {
    val uuid: String
    val updatedAt: Date?
    val deleted: Boolean

}
