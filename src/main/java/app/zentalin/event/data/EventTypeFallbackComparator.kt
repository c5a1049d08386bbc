/*
 * Falls back to comparing event types only when the given comparator reports a tie; otherwise its
 * result stands.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event

class EventTypeFallbackComparator<T>(
    private val first: Comparator<T>,
) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        val result = first.compare(a, b)
        if (result != 0) return result
        return compareValues((a as Event).eventType, (b as Event).eventType)
    }
}
