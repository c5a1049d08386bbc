/*
 * Chains a tie-break on event type after the given comparator, using eventType's natural ordering.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event

class EventTypeThenComparator<T>(
    private val first: Comparator<T>,
) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        val result = first.compare(a, b)
        if (result != 0) return result
        return compareValues((a as Event).eventType, (b as Event).eventType)
    }
}
