package app.zentalin.event.data

import app.zentalin.event.domain.models.Event

/**
 * Ties from thenBy fall back to owner name, ordered by the supplied comparator rather than natural
 * String order.
 */
internal class ThenByOwnerName<T>(private val thenBy: Comparator<T>, private val comparator: Comparator<String>) :
    Comparator<T> {
  override fun compare(
      a: T,
      b: T,
  ): Int {
    val previousCompare = thenBy.compare(a, b)
    return if (previousCompare != 0) previousCompare
    else {
      // Events without an owner sort as if the owner name were empty
      val ownerNameA: String? = (a as Event).owner?.name
      val ownerNameB: String? = (b as Event).owner?.name
      comparator.compare(ownerNameA ?: "", ownerNameB ?: "")
    }
  }
}
