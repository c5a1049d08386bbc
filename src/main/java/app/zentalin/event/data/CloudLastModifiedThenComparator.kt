/*
 * Adds a tie-break on cloudLastModified after the given comparator, so tied events order by that
 * value, null first.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event

class CloudLastModifiedThenComparator<T>(
    private val first: Comparator<T>,
) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        val result = first.compare(a, b)
        if (result != 0) return result
        return compareValues((a as Event).cloudLastModified, (b as Event).cloudLastModified)
    }
}
