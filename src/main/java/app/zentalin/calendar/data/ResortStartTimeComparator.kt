package app.zentalin.calendar.data

import app.zentalin.calendar.domain.models.Event
import java.util.Comparator

/**
 * Re-sort comparator for start time ascending order.
 */
internal class ResortStartTimeComparator : Comparator<Event> {
    /**
     * Ascending by start time. Ties return 0, leaving order to later comparators.
     */
    override fun compare(a: Event, b: Event): Int = compareValues(a.startTime, b.startTime)
}
