/*
 * Base observer record: a random uuid per instance, plus an optional notification token and an
 * integer handle.
 */
package app.zentalin.db

import java.util.UUID

open class DatabaseObserver {
    var uuid = UUID.randomUUID().toString()
    var notificationToken: String? = null
    var firebaseEventHandle: Int = 0
}
