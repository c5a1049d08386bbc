/*
 * Records sync status and an optional last-sync date for one device and user.
 */
package app.zentalin.common.data.realm

import io.realm.RealmObject

open class SyncInfoRealm : RealmObject() {
    lateinit var deviceRealm: DeviceRealm
    lateinit var userRealm: UserRealm
    var lastSyncDateRealm: String? = null
    lateinit var syncStatusRealm: String
}
