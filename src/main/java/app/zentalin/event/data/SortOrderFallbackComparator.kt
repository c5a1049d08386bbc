/*
 * On a tie from the given comparator, orders events by their template's sortOrder through
 * compareValues, with null first.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event

class SortOrderFallbackComparator<T>(
    private val first: Comparator<T>,
) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        val result = first.compare(a, b)
        if (result != 0) return result
        return compareValues((a as Event).template.sortOrder, (b as Event).template.sortOrder)
    }
}
