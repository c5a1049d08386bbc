package app.zentalin.calendar.data

import app.zentalin.calendar.domain.models.Event
import java.util.Comparator

/**
 * Re-sort comparator for start time ascending order.
 */
internal class ResortStartTimeFallbackComparator : Comparator<Event> {
    /**
     * Same ordering as ResortStartTimeComparator: ascending by start time.
     */
    override fun compare(a: Event, b: Event): Int = compareValues(a.startTime, b.startTime)
}
