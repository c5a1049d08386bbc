/*
 * Stores a user record as a Realm object and exposes it through the User interface, with each
 * accessor returning its matching stored field.
 */
package app.zentalin.db

import io.realm.RealmObject

open class UserRealm : RealmObject(), User {
    lateinit var userIdRealm: String

    lateinit var usernameRealm: String

    var firstNameRealm: String? = null
    var lastNameRealm: String? = null
    var countryRealm: String? = null
    var hasPro: Boolean = false

    override fun userId(): String {
        return userIdRealm
    }

    override fun username(): String {
        return usernameRealm
    }

    /**
     * A null optional field comes back as an empty string, so callers of User never get null here.
     */
    override fun firstName(): String {
        return firstNameRealm ?: ""
    }

    override fun lastName(): String {
        return lastNameRealm ?: ""
    }

    override fun country(): String {
        return countryRealm ?: ""
    }

    override fun hasPro(): Boolean {
        return hasPro
    }
}
