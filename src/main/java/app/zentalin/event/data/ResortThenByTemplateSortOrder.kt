package app.zentalin.event.data

import app.zentalin.event.domain.models.Event
import kotlin.comparisons.compareValues

/**
 * Same as ThenByTemplateSortOrder: ties fall back to template sortOrder ascending, used only when thenBy
 * returns 0.
 */
internal class ResortThenByTemplateSortOrder<T>(private val thenBy: Comparator<T>) : Comparator<T> {
  override fun compare(
      a: T,
      b: T,
  ): Int {
    return thenBy.compare(a, b).let { previousCompare ->
      if (previousCompare != 0) previousCompare
      else compareValues((a as Event).template.sortOrder, (b as Event).template.sortOrder)
    }
  }
}
