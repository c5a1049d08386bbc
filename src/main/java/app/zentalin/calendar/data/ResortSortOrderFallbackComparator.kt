package app.zentalin.calendar.data

import app.zentalin.calendar.domain.models.Event
import java.util.Comparator

/**
 * Re-sort comparator for template sort order ascending order.
 */
internal class ResortSortOrderFallbackComparator : Comparator<Event> {
    /**
     * Same ordering as ResortSortOrderComparator: ascending by the template's sortOrder.
     */
    override fun compare(a: Event, b: Event): Int = compareValues(a.template.sortOrder, b.template.sortOrder)
}
