package app.zentalin.calendar.data

import app.zentalin.calendar.domain.models.Event
import java.util.Comparator

/**
 * Re-sort comparator for cloud last modified ascending order.
 */
internal class ResortCloudLastModifiedComparator : Comparator<Event> {
    /**
     * Ascending, so the least recently modified event sorts first.
     */
    override fun compare(a: Event, b: Event): Int = compareValues(a.cloudLastModified, b.cloudLastModified)
}
