package app.zentalin.calendar.data

import app.zentalin.calendar.domain.models.Event
import java.util.Comparator

/**
 * Re-sort comparator for date ascending order.
 */
internal class ResortDateFallbackComparator : Comparator<Event> {
    /**
     * Same ordering as ResortDateComparator: ascending by date, ties return 0.
     */
    override fun compare(a: Event, b: Event): Int = compareValues(a.date, b.date)
}
