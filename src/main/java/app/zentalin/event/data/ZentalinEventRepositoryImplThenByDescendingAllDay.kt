/*
 * Orders by the wrapped comparator, then puts all-day events ahead of others, because
 * compareValues gets b before a and so reverses the Boolean order.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event

class ThenByDescendingAllDay<T>(
    private val thenByDescending: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val comparison = thenByDescending.compare(a, b)
        if (comparison != 0) return comparison
        return compareValues((b as Event).allDay, (a as Event).allDay)
    }
}
