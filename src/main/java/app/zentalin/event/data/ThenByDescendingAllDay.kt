/*
 * Extends thenByDescending so that, among events it ranks equal, all-day events come first.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event
import kotlin.comparisons.compareValues

internal class ThenByDescendingAllDay<T>(private val thenByDescending: Comparator<T>) : Comparator<T> {
  /**
   * Because false sorts below true, a true allDay on a gives a negative result.
   */
  override fun compare(
      a: T,
      b: T,
  ): Int {
    // Swapped arguments give descending order
    return thenByDescending.compare(a, b).let { previousCompare ->
      if (previousCompare != 0) previousCompare else compareValues((b as Event).allDay, (a as Event).allDay)
    }
  }
}
