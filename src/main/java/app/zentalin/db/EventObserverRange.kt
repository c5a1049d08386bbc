/*
 * Observer state for a date range and client id; the listener receives int-keyed event lists, and
 * the last map is kept.
 */
package app.zentalin.db

class EventObserverRange : DatabaseObserver() {

    var startDateInt: Int = -1
    var endDateInt: Int = -1
    var clientId: Int = -1

    var callback: ((Map<Int, List<Event>>) -> Unit)? = null
    var lastResult: Map<Int, List<Event>>? = null
}
