/*
 * When the given comparator returns zero, the events' cloudLastModified values decide the order,
 * with null ranking lowest.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event

class CloudLastModifiedFallbackComparator<T>(
    private val first: Comparator<T>,
) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        val result = first.compare(a, b)
        if (result != 0) return result
        return compareValues((a as Event).cloudLastModified, (b as Event).cloudLastModified)
    }
}
