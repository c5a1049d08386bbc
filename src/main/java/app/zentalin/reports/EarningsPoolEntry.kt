/*
 * Holds an event, which defaults to an EventDummy, along with untyped lists of ranges and shifts
 * and an all-day flag.
 */
package app.zentalin.reports

import app.zentalin.db.Event
import app.zentalin.db.EventDummy

class EarningsPoolEntry {
    var event: Event = EventDummy()
    var ranges : List<Any> = ArrayList()
    var rangesOriginal : List<Any> = ArrayList()
    val shifts : List<Any> = ArrayList()
    var allDayEvent = false

}
