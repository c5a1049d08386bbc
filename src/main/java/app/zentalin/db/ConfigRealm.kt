/*
 * Stores the app's configuration as a Realm object, with sync timestamps, a migration flag and the
 * active cloud account details.
 */
package app.zentalin.db

import io.realm.RealmObject

open class ConfigRealm : RealmObject(), Config {

    companion object {
        var CONFIG_ID = "config"
    }

    var uuidRealm: String

    var lastSyncedRealm: String? = null

    var reportsLastSyncedRealm: String? = null

    var didMigrateFromCoreData = false
    var activeCloudAccountEmail: String? = null
    var activeCloudAccountUserId: String? = null

    init {
        // Every instance gets the same fixed id from CONFIG_ID.
        uuidRealm = CONFIG_ID
    }

    override fun lastSynced() = lastSyncedRealm
    fun reportsLastSynced() = reportsLastSyncedRealm
}
