package app.zentalin.calendar.data

import app.zentalin.calendar.domain.models.Event
import java.util.Comparator

/**
 * Re-sort comparator for all-day descending order.
 */
internal class ResortAllDayDescendingComparator : Comparator<Event> {
    /**
     * Swapped arguments reverse the order, so all-day events precede timed ones.
     */
    override fun compare(a: Event, b: Event): Int = compareValues(b.allDay, a.allDay)
}
