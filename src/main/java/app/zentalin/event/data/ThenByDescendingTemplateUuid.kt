/*
 * Extends thenByDescending so that events it ranks equal are ordered by template uuid, highest
 * first.
 */
package app.zentalin.event.data

import app.zentalin.event.domain.models.Event
import kotlin.comparisons.compareValues

internal class ThenByDescendingTemplateUuid<T>(private val thenByDescending: Comparator<T>) : Comparator<T> {
  override fun compare(
      a: T,
      b: T,
  ): Int {
    // Swapped arguments reverse the order, which pushes any null uuid last.
    return thenByDescending.compare(a, b).let { previousCompare ->
      if (previousCompare != 0) previousCompare else compareValues((b as Event).template.uuid, (a as Event).template.uuid)
    }
  }
}
