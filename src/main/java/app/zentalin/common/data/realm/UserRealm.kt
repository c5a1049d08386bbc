/*
 * Stores a user profile in Realm; userIdRealm and usernameRealm are lateinit, so reading them
 * before assignment throws.
 */
package app.zentalin.common.data.realm

import io.realm.RealmObject

open class UserRealm: RealmObject() {
    lateinit var userIdRealm: String
    lateinit var usernameRealm: String
    var firstNameRealm: String? = null
    var lastNameRealm: String? = null
    var countryRealm: String? = null
    var hasPro: Boolean = false
}
