package app.zentalin.event.data

import app.zentalin.event.domain.models.Event

/**
 * Same as ThenByCalendarName: ties fall back to calendar name under the supplied comparator, not
 * natural order.
 */
internal class ResortThenByCalendarName<T>(private val thenBy: Comparator<T>, private val comparator: Comparator<String>) :
    Comparator<T> {
  override fun compare(
      a: T,
      b: T,
  ): Int {
    val previousCompare = thenBy.compare(a, b)
    return if (previousCompare != 0) previousCompare
    else comparator.compare((a as Event).calendar.name, (b as Event).calendar.name)
  }
}
