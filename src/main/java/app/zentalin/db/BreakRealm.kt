/*
 * Realm-stored Break whose fields map directly onto the Break accessors. Each new instance gets a
 * random UUID.
 */
package app.zentalin.db

import io.realm.RealmObject
import java.util.UUID

open class BreakRealm : RealmObject(), Break {

    /**
     * Generated at construction, so each object gets a distinct id unless it is reassigned.
     */
    var uuidRealm: String = (UUID.randomUUID().toString())
    var startTimeRealm = 0.0
    var durationRealm = 0.0
    var isWorkTimeRealm = false

    override fun startTime(): Double {
        return startTimeRealm
    }

    override fun duration(): Double {
        return durationRealm
    }

    override fun isWorkTime(): Boolean {
        return isWorkTimeRealm
    }

    override fun uuid(): String {
        return uuidRealm
    }
}
