/*
 * Extends thenBy so that events it ranks equal are ordered by startTime ascending.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event
import kotlin.comparisons.compareValues

internal class ThenByStartTime<T>(private val thenBy: Comparator<T>) : Comparator<T> {
  override fun compare(
      a: T,
      b: T,
  ): Int {
    // On a tie, compareValues orders by startTime and puts a null first.
    return thenBy.compare(a, b).let { previousCompare ->
      if (previousCompare != 0) previousCompare
      else compareValues((a as Event).startTime, (b as Event).startTime)
    }
  }
}
