package app.zentalin.templates.data

import app.zentalin.templates.domain.Template
import java.util.Comparator

/**
 * Falls back to the calendar name, compared with [nameComparator], when the previous comparator considers both templates equal.
 */
class `TemplateRepositoryImpl$sort$$inlined$thenBy$2`<T>(
  private val previous: Comparator<T>,
  private val nameComparator: Comparator<String>,
) : Comparator<T> {
  override fun compare(a: T, b: T): Int {
    val result = previous.compare(a, b)
    if (result != 0) {
      return result
    }
    // Names that nameComparator calls equal still return zero, which leaves the tie to any
    // comparator chained after this one.
    return nameComparator.compare((a as Template).calendar.name, (b as Template).calendar.name)
  }
}
