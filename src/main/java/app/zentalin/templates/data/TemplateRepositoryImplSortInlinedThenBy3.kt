package app.zentalin.templates.data

import app.zentalin.templates.domain.Template
import java.util.Comparator

/**
 * Falls back to the sort order when the previous comparator considers both templates equal.
 */
class `TemplateRepositoryImpl$sort$$inlined$thenBy$3`<T>(private val previous: Comparator<T>) : Comparator<T> {
  override fun compare(a: T, b: T): Int {
    val result = previous.compare(a, b)
    if (result != 0) {
      return result
    }
    // Ascending sortOrder is used only when every earlier key ties.
    return compareValues((a as Template).sortOrder, (b as Template).sortOrder)
  }
}
