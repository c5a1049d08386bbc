package app.zentalin.calendar.data

import app.zentalin.calendar.domain.models.Event
import java.util.Comparator

/**
 * Re-sort comparator for template sort order ascending order.
 */
internal class ResortSortOrderComparator : Comparator<Event> {
    /**
     * Compares the templates' sortOrder values, so events order like their templates.
     */
    override fun compare(a: Event, b: Event): Int = compareValues(a.template.sortOrder, b.template.sortOrder)
}
