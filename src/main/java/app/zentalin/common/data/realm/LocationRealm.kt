/*
 * Realm-stored location with two address lines, longitude, latitude and a viewport value,
 * identified by a random UUID string set at construction.
 */
package app.zentalin.common.data.realm

import io.realm.RealmObject
import java.util.UUID

open class LocationRealm : RealmObject() {
	var uuidRealm: String
	lateinit var address1Realm: String
	var address2Realm: String? = null
	var longitudeRealm = 0.0
	var latitudeRealm = 0.0
	var viewportRealm = 0.0

	init {
		val uuid = UUID.randomUUID().toString()
		uuidRealm = uuid
	}
}
