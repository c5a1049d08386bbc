/*
 * Sync record tying a user and device to a status and optional last date.
 */
package app.zentalin.db

interface SyncInfo {

    fun device(): Device

    fun lastSyncDate(): String?

    fun syncStatus(): String

    fun user(): User

}
