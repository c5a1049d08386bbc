/*
 * Orders all-day events before timed ones by comparing b against a, which reverses Boolean's
 * natural false-before-true order.
 */
package app.zentalin.calendar.data

import app.zentalin.calendar.domain.models.Event
import java.util.Comparator

/**
 * Re-sort comparator for all-day descending order.
 */
internal class ResortAllDayDescendingFallbackComparator : Comparator<Event> {
    override fun compare(a: Event, b: Event): Int = compareValues(b.allDay, a.allDay)
}
