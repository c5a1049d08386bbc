/*
 * Extends thenBy so that events it ranks equal are ordered by their template's sortOrder
 * ascending.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event
import kotlin.comparisons.compareValues

internal class ThenByTemplateSortOrder<T>(private val thenBy: Comparator<T>) : Comparator<T> {
  override fun compare(
      a: T,
      b: T,
  ): Int {
    // On a tie, sortOrder 2 versus 5 gives a negative result, which places a first.
    return thenBy.compare(a, b).let { previousCompare ->
      if (previousCompare != 0) previousCompare
      else
          compareValues(
              (a as Event).template.sortOrder,
              (b as Event).template.sortOrder,
          )
    }
  }
}
