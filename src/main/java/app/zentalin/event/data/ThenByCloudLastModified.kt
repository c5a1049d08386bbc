/*
 * Extends thenBy so that events it ranks equal are ordered by cloudLastModified ascending.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event
import kotlin.comparisons.compareValues

internal class ThenByCloudLastModified<T>(private val thenBy: Comparator<T>) : Comparator<T> {
  override fun compare(
      a: T,
      b: T,
  ): Int {
    val previousCompare = thenBy.compare(a, b)
    return if (previousCompare != 0) previousCompare
    else {
      // compareValues puts a null timestamp before any non-null one.
      compareValues((a as Event).cloudLastModified, (b as Event).cloudLastModified)
    }
  }
}
