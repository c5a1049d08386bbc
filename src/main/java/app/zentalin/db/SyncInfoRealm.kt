/*
 * Realm-stored SyncInfo linking user and device objects with status and last sync date strings.
 */
package app.zentalin.db

import io.realm.RealmObject

open class SyncInfoRealm : SyncInfo, RealmObject() {

    lateinit var userRealm: UserRealm
    lateinit var deviceRealm: DeviceRealm
    lateinit var syncStatusRealm: String
    /**
     * Null by default, and lastSyncDate() returns it unchanged.
     */
    var lastSyncDateRealm: String? = null

    override fun device(): Device {
        return deviceRealm!!
    }

    override fun syncStatus(): String {
        return syncStatusRealm
    }

    override fun lastSyncDate(): String? {
        return lastSyncDateRealm
    }

    override fun user(): User {
        return userRealm!!
    }

}
