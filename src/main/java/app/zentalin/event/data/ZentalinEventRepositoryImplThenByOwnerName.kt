/*
 * Orders by thenBy first, then breaks its ties by the owner's name, using the supplied String
 * comparator.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event

class ThenByOwnerName<T>(
    val thenBy: Comparator<T>,
    val comparator: Comparator<String>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        var comparison = thenBy.compare(a, b)
        if (comparison != 0) return comparison
        // An event with no owner, or an owner with a null name, is compared as an empty string.
        comparison = comparator.compare(
            (a as Event).owner?.name ?: "",
            (b as Event).owner?.name ?: ""
        )
        return comparison
    }
}
