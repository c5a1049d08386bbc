/*
 * Orders events by the given comparator and, on a tie, by calendar name using the supplied string
 * comparator.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event

class CalendarNameFallbackComparator<T>(
    private val first: Comparator<T>,
    private val nameComparator: Comparator<String>,
) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        val result = first.compare(a, b)
        if (result != 0) return result
        // Both arguments are cast to Event, so this chain accepts only events.
        val nameA = (a as Event).calendar.name
        val nameB = (b as Event).calendar.name
        return nameComparator.compare(nameA, nameB)
    }
}
