/*
 * Extends a given comparator with a tie-break on the events' owner names, compared by the supplied
 * string comparator.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event

class OwnerNameThenComparator<T>(
    private val first: Comparator<T>,
    private val ownerNameComparator: Comparator<String>,
) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        val result = first.compare(a, b)
        if (result != 0) return result
        // A missing owner or name counts as an empty string.
        val ownerNameA = (a as Event).owner?.name ?: ""
        val ownerNameB = (b as Event).owner?.name ?: ""
        return ownerNameComparator.compare(ownerNameA, ownerNameB)
    }
}
