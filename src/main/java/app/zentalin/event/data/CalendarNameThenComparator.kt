/*
 * Extends a given comparator with a tie-break on each event's calendar name, compared by the
 * supplied string comparator.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event

class CalendarNameThenComparator<T>(
    private val first: Comparator<T>,
    private val nameComparator: Comparator<String>,
) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        val result = first.compare(a, b)
        // The calendar names are read only when the first comparator reports a tie.
        if (result != 0) return result
        val nameA = (a as Event).calendar.name
        val nameB = (b as Event).calendar.name
        return nameComparator.compare(nameA, nameB)
    }
}
