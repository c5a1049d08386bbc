package app.zentalin.event.data

import app.zentalin.event.domain.models.Event
import kotlin.comparisons.compareValues

/**
 * Same as ThenByCloudLastModified: ties fall back to cloudLastModified ascending, and a null sorts first.
 */
internal class ResortThenByCloudLastModified<T>(private val thenBy: Comparator<T>) : Comparator<T> {
  override fun compare(
      a: T,
      b: T,
  ): Int {
    val previousCompare = thenBy.compare(a, b)
    return if (previousCompare != 0) previousCompare
    else {
      compareValues((a as Event).cloudLastModified, (b as Event).cloudLastModified)
    }
  }
}
