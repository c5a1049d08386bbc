package app.zentalin.calendar.data

import app.zentalin.calendar.domain.models.Event
import java.util.Comparator

/**
 * Re-sort comparator for date ascending order.
 */
internal class ResortDateComparator : Comparator<Event> {
    /**
     * Ascending by date. Ties return 0, leaving order to later comparators.
     */
    override fun compare(a: Event, b: Event): Int = compareValues(a.date, b.date)
}
