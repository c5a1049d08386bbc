package app.zentalin.event.data

import app.zentalin.event.domain.models.Event
import kotlin.comparisons.compareValues

/**
 * Same as ThenByDescendingTemplateUuid: template uuid descending breaks ties, and a null uuid would
 * sort last.
 */
internal class ResortThenByDescendingTemplateUuid<T>(private val thenByDescending: Comparator<T>) : Comparator<T> {
  override fun compare(
      a: T,
      b: T,
  ): Int {
    val previousCompare = thenByDescending.compare(a, b)
    return if (previousCompare != 0) previousCompare else compareValues((b as Event).template.uuid, (a as Event).template.uuid)
  }
}
