package app.zentalin.event.data

import app.zentalin.event.domain.models.Event
import kotlin.comparisons.compareValues

/**
 * Same tie-break as ThenByStartTime: startTime ascending, used only when thenBy reports equality.
 */
internal class ResortThenByStartTime<T>(private val thenBy: Comparator<T>) : Comparator<T> {
  override fun compare(
      a: T,
      b: T,
  ): Int {
    val previousCompare = thenBy.compare(a, b)
    return if (previousCompare != 0) previousCompare
    else compareValues((a as Event).startTime, (b as Event).startTime)
  }
}
