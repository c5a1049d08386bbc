/*
 * Breaks ties left by the given comparator by comparing the events' template sort order;
 * compareValues puts null first.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event

class SortOrderThenComparator<T>(
    private val first: Comparator<T>,
) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        val result = first.compare(a, b)
        if (result != 0) return result
        return compareValues((a as Event).template.sortOrder, (b as Event).template.sortOrder)
    }
}
