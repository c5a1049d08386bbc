/*
 * Mutable recurrence settings; frequency and interval stay null until assigned.
 */
package app.zentalin.util

class RecurrenceRule {
    var frequency: RecurrenceFrequency? = null
    var interval: Int? = null
    var lastDayOfMonth: Boolean = false
    var moveWeekend: Int = 0
    var day: Int = 1
}
