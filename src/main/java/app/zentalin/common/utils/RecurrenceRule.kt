/*
 * Mutable recurrence settings; frequency and interval start null, day starts at 1.
 */
package app.zentalin.common.utils

class RecurrenceRule {
    var frequency: RecurrenceFrequency? = null
    var interval: Int? = null

    var day: Int = 1
    var lastDayOfMonth: Boolean = false

    var moveWeekend = 0
}
