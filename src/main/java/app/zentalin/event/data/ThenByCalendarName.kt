/*
 * Extends thenBy so that events it ranks equal are ordered by calendar name under the supplied
 * string comparator.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event

internal class ThenByCalendarName<T>(private val thenBy: Comparator<T>, private val comparator: Comparator<String>) :
    Comparator<T> {
  override fun compare(
      a: T,
      b: T,
  ): Int {
    val previousCompare = thenBy.compare(a, b)
    // Non-Event values make the cast throw ClassCastException.
    return if (previousCompare != 0) previousCompare
    else comparator.compare((a as Event).calendar.name, (b as Event).calendar.name)
  }
}
