/*
 * Resolves ties from the given comparator by start time through compareValues, which ranks null
 * below any value.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event

class StartTimeFallbackComparator<T>(
    private val first: Comparator<T>,
) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        val result = first.compare(a, b)
        if (result != 0) return result
        return compareValues((a as Event).startTime, (b as Event).startTime)
    }
}
