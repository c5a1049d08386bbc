/*
 * Holds a day's mutable working ranges, seeded with one range from a fresh TimeInterval to one
 * with 24 hours added.
 */
package app.zentalin.reports.ui

import app.zentalin.common.domain.model.WorkingRange
import app.zentalin.common.utils.TimeInterval

class ConditionDay(private val day: Int) {

    var ranges = mutableListOf<WorkingRange>()

    init {
        ranges.add(
            WorkingRange(
                TimeInterval(),
                TimeInterval().addHours(24)
            )
        )
    }
}
