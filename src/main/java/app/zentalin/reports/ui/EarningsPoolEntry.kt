/*
 * Holds one event's share of an earnings calculation: the event, its working ranges, a second list
 * called rangesOriginal, shift ids, and whether it is all-day.
 */
package app.zentalin.reports.ui

import app.zentalin.common.data.dummy.EventDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.domain.model.WorkingRange
import app.zentalin.event.domain.models.Event

class EarningsPoolEntry() {
    var event: Event = EventDummy().toDomain()
    var ranges: MutableList<WorkingRange> = mutableListOf()
    var rangesOriginal: MutableList<WorkingRange> = mutableListOf()
    val shifts: MutableList<String> = mutableListOf()
    var allDayEvent: Boolean = false
}
