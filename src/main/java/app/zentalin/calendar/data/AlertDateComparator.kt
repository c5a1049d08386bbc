/*
 * Orders events by alertDateForAlert through compareValues, so events whose alert date is null
 * come before any event that has one.
 */
package app.zentalin.calendar.data

import app.zentalin.calendar.domain.models.Event
import app.zentalin.calendar.domain.models.alertDateForAlert
import kotlin.comparisons.compareValues

class AlertDateComparator : Comparator<Event> {
    override fun compare(first: Event, second: Event): Int {
        return compareValues(first.alertDateForAlert(), second.alertDateForAlert())
    }
}
