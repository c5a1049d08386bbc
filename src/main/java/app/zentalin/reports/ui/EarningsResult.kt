/*
 * Collects one earnings line: its title and flags, a total duration, and the events and shift ids
 * behind it. addEventToPool stores one entry per event and adds that event's time to duration.
 * addRanges adds time without storing anything, so passing the same ranges to both counts them
 * twice.
 */
package app.zentalin.reports.ui

import android.content.Context
import app.zentalin.common.domain.model.WorkingRange
import app.zentalin.common.utils.EarningsReportConfig
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.WageType
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.workingRanges

class EarningsResult {
    var title: String = ""
    var template: String = "*"
    var earings: Double = "0".toDouble()
    var isTotal: Boolean = false
    var isSingleLine: Boolean = false
    var isExtraPay: Boolean = false
    var nonWeeklyInterval: Boolean = false
    var duration: TimeInterval = TimeInterval()
    val entriesPool: MutableList<EarningsPoolEntry> = mutableListOf()
    val shifts: MutableList<String> = mutableListOf()
    var wageType: WageType = WageType.PER_HOUR

    /**
     * Only the sum of the range durations is kept; the list itself is not stored.
     */
    fun addRanges(ranges: List<WorkingRange>) {
        ranges.forEach {
            duration += it.duration()
        }
    }

    fun addShift(shift: Event) {
        shifts += shift.uuid
    }

    fun addEventToPool(
        event: Event,
        config: EarningsReportConfig,
        context: Context,
        skipStartDayHours: Boolean = false,
        skipEndDayHours: Boolean = false
    ) {
        EarningsPoolEntry().let { entry ->
            entry.event = event
            entry.allDayEvent = event.allDay
            // An all-day event gets a single WorkingRange built from an empty TimeInterval and the
            // configured all-day length, instead of the event's own times.
            if (entry.allDayEvent) {
                entry.ranges = mutableListOf(
                    WorkingRange(TimeInterval(), config.allDayDurationIntervall(context))
                )
            } else {
                entry.ranges = event
                    .workingRanges(skipStartDayHours, skipEndDayHours).ranges
            }

            // rangesOriginal and ranges now refer to the same list object, so a change made
            // through one shows up in the other.
            entry.rangesOriginal = entry.ranges
            entriesPool += entry
            // For an all-day event, duration grows by the configured all-day length. Otherwise it
            // grows by the sum of the entry's range durations.
            if (entry.event.allDay) {
                duration += config.allDayDurationIntervall(context)
            } else {
                entry.ranges.forEach {
                    duration += it.duration()
                }
            }
        }
    }
}
