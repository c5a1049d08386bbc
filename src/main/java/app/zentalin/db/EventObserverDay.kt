/*
 * Observer state for one day: day int, listener and last delivered events.
 */
package app.zentalin.db

class EventObserverDay : DatabaseObserver() {

    var dayInt: Int = -1
    var callback: ((List<Event>) -> Unit)? = null
    var lastResult: List<Event>? = null
}
