/*
 * Holds one report row and gathers what it covers: addEventToPool stores a shift's working ranges
 * as a pool entry and adds its time to duration. addRanges adds the time of ranges cut out later,
 * and shifts collects the shift ids used for per-shift pay.
 */
package app.zentalin.reports

import android.content.Context
import app.zentalin.db.Event
import app.zentalin.db.WorkingRange
import app.zentalin.db.workingRanges
import app.zentalin.util.EarningsReportConfig
import app.zentalin.util.TimeInterval
import app.zentalin.util.WageType

class EarningsResult {
    var title: String = ""
    var template: String = "*"
    var earings: Double = "0".toDouble()
    var duration: TimeInterval = TimeInterval()
    val entriesPool = arrayListOf<EarningsPoolEntry>()
    var isSingleLine = false
    var isExtraPay = false
    var isTotal = false

    val shifts = arrayListOf<String>()

    var wageType = WageType.PER_HOUR

    fun addRanges(ranges: List<WorkingRange>) {
        for (range in ranges) {
            duration = duration.plus(range.duration())
        }
    }

    fun addShift(shift: Event) {
        shifts.add(shift.uuid())
    }

    fun addEventToPool(event: Event, config: EarningsReportConfig, context: Context) {
        val entry = EarningsPoolEntry()
        entry.event = event
        entry.allDayEvent = event.allDay()

        if (entry.allDayEvent) {
            entry.ranges = mutableListOf(WorkingRange(TimeInterval(), config.allDayDurationIntervall(context)))
        } else {
            entry.ranges = event.workingRanges().ranges
        }

        // Both fields start as the same list; rangesOriginal stays unchanged only because later
        // cuts assign a new list to entry.ranges instead of changing this one.
        entry.rangesOriginal = entry.ranges
        entriesPool.add(entry)

        if (entry.event.allDay()) {
            duration += config.allDayDurationIntervall(context)
        } else {
            for (range in entry.ranges) {
                duration += range.duration()
            }
        }
    }

}
