/*
 * Realm-persisted break record, keyed by a base-62 UUID generated per instance, holding start
 * time, duration and a work-time flag.
 */
package app.zentalin.common.data.realm

import app.zentalin.common.domain.SuperId
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class BreakRealm: RealmObject() {
    @PrimaryKey
    var uuidRealm = SuperId.uuidBase62()
    var startTimeRealm: Double = 0.0
    var durationRealm: Double = 0.0
    var isWorkTimeRealm: Boolean = false
}
