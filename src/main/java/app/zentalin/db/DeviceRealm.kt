/*
 * Realm-stored Device whose accessors return its fields directly; the lateinit fields throw if
 * read before they are set.
 */
package app.zentalin.db

import io.realm.RealmObject

open class DeviceRealm : RealmObject(), Device {
    
    lateinit var deviceIdRealm: String
    var pushTokenRealm: String? = null
    lateinit var localeRealm: String
    lateinit var appVersionRealm: String

    override fun deviceId(): String {
        return deviceIdRealm
    }

    override fun pushToken(): String {
        // A null stored token comes back as an empty string, so this never returns null.
        return pushTokenRealm ?: ""
    }

    override fun locale(): String {
        return localeRealm
    }

    override fun appVersion(): String {
        return appVersionRealm
    }
}
