/*
 * Open observer keyed by an entry id string, empty until set.
 */
package app.zentalin.db

open class DatabaseObserverEntry : DatabaseObserver() {
    var entryId: String = ""
}
