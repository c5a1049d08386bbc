package app.zentalin.calendar.data

import app.zentalin.calendar.domain.models.Event
import java.util.Comparator

/**
 * Re-sort comparator for template UUID descending order.
 */
internal class ResortTemplateUuidDescendingFallbackComparator : Comparator<Event> {
    /**
     * Same as ResortTemplateUuidDescendingComparator: swapped arguments put the greatest UUID
     * first.
     */
    override fun compare(a: Event, b: Event): Int = compareValues(b.template.uuid, a.template.uuid)
}
