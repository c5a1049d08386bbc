/*
 * Realm record for one device, keyed by device id, storing app version, locale and an optional
 * push token.
 */
package app.zentalin.common.data.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class DeviceRealm: RealmObject() {
    @PrimaryKey
    lateinit var deviceIdRealm: String
    lateinit var appVersionRealm: String
    lateinit var localeRealm: String
    /**
     * Defaults to null, so a device can be saved before it has a token.
     */
    var pushTokenRealm: String? = null

}
