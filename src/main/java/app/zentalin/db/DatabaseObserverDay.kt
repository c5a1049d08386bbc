/*
 * Observer for a single date integer, which stays -1 until set.
 */
package app.zentalin.db

class DatabaseObserverDay() : DatabaseObserver() {
    var dateInt = -1
}
