/*
 * Holds one day's allowed working ranges, which start as a single range from 00:00 to 24:00.
 */
package app.zentalin.reports

import app.zentalin.db.WorkingRange
import app.zentalin.util.TimeInterval

class ConditionDay(
    private var day: Int
) {
    var ranges : MutableList<WorkingRange> = mutableListOf(WorkingRange(TimeInterval(), TimeInterval().addHours(24)))
}
