/*
 * Observer over start and end date integers, both -1 until set.
 */
package app.zentalin.db

class DatabaseObserverRange() : DatabaseObserver() {
    var startDateInt = -1
    var endDateInt = -1
}
