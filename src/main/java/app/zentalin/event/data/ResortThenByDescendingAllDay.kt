package app.zentalin.event.data

import app.zentalin.event.domain.models.Event
import kotlin.comparisons.compareValues

/**
 * Same as ThenByDescendingAllDay: allDay breaks ties in reverse, so a Boolean true sorts ahead of
 * false.
 */
internal class ResortThenByDescendingAllDay<T>(private val thenByDescending: Comparator<T>) : Comparator<T> {
  override fun compare(
      a: T,
      b: T,
  ): Int {
    val previousCompare = thenByDescending.compare(a, b)
    return if (previousCompare != 0) previousCompare else compareValues((b as Event).allDay, (a as Event).allDay)
  }
}
