/*
 * Adds a start-time tie-break after the given comparator; compareValues orders a null start time
 * first.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event

class StartTimeThenComparator<T>(
    private val first: Comparator<T>,
) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        val result = first.compare(a, b)
        if (result != 0) return result
        return compareValues((a as Event).startTime, (b as Event).startTime)
    }
}
