/*
 * Orders by the wrapped comparator, then by template.uuid descending, because compareValues
 * receives b's value before a's; both elements are cast to Event.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event

class ThenByDescendingTemplateUuid<T>(
    private val thenByDescending: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val comparison = thenByDescending.compare(a, b)
        if (comparison != 0) return comparison
        return compareValues((b as Event).template.uuid, (a as Event).template.uuid)
    }
}
