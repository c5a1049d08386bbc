package app.zentalin.calendar.data

import app.zentalin.calendar.domain.models.Event
import java.util.Comparator

/**
 * Re-sort comparator for event type ascending order.
 */
internal class ResortEventTypeComparator : Comparator<Event> {
    /**
     * Ascending by event type. Equal types return 0, deferring to other comparators.
     */
    override fun compare(a: Event, b: Event): Int = compareValues(a.eventType, b.eventType)
}
