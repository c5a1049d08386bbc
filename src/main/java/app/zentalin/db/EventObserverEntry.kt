/*
 * Observer state for one event by id, with optional source day, listener and last delivered event.
 */
package app.zentalin.db

import app.zentalin.model.CalendarDay

class EventObserverEntry : DatabaseObserverEntry() {

    var eventId: String = ""
    var sourceDay: CalendarDay? = null
    var callback: ((Event) -> Unit)? = null
    var lastResult: Event? = null
}
