package app.zentalin.calendar.data

import app.zentalin.calendar.domain.models.Event
import java.util.Comparator

/**
 * Re-sort comparator for event type ascending order.
 */
internal class ResortEventTypeFallbackComparator : Comparator<Event> {
    /**
     * Same ordering as ResortEventTypeComparator: ascending by event type.
     */
    override fun compare(a: Event, b: Event): Int = compareValues(a.eventType, b.eventType)
}
