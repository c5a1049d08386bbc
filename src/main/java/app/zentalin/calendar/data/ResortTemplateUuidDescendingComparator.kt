package app.zentalin.calendar.data

import app.zentalin.calendar.domain.models.Event
import java.util.Comparator

/**
 * Re-sort comparator for template UUID descending order.
 */
internal class ResortTemplateUuidDescendingComparator : Comparator<Event> {
    /**
     * Swapped arguments reverse the natural order, so the greatest template UUID comes first.
     */
    override fun compare(a: Event, b: Event): Int = compareValues(b.template.uuid, a.template.uuid)
}
