/*
 * Realm-stored Location whose five accessors return the persisted fields; RealmDatabase fills
 * those fields from other Locations through updateLocationRealm. Each construction assigns a new
 * random UUID string to uuidRealm, which the accessors never expose.
 */
package app.zentalin.db

import io.realm.RealmObject
import java.util.UUID

open class LocationRealm : RealmObject(), Location {

    @Suppress("PropertyName")
    var uuidRealm: String

    @Suppress("PropertyName")
    lateinit var address1Realm: String

    @Suppress("PropertyName")
    var address2Realm: String? = null

    @Suppress("PropertyName")
    var longitudeRealm: Double = 0.0

    @Suppress("PropertyName")
    var latitudeRealm: Double = 0.0

    @Suppress("PropertyName")
    var viewportRealm: Double = 0.0

    init {
        uuidRealm = UUID.randomUUID().toString()
    }

    override fun address1() = address1Realm
    override fun address2() = address2Realm
    override fun longitude() = longitudeRealm
    override fun latitude() = latitudeRealm
    override fun viewport() = viewportRealm
}
