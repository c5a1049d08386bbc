package app.zentalin.templates.data

import app.zentalin.templates.domain.Template
import java.util.Comparator

/**
 * Falls back to the archived flag when the previous comparator considers both templates equal.
 */
class `TemplateRepositoryImpl$sort$$inlined$thenBy$1`<T>(private val previous: Comparator<T>) : Comparator<T> {
  override fun compare(a: T, b: T): Int {
    val result = previous.compare(a, b)
    if (result != 0) {
      return result
    }
    // compareValues orders false before true, so unarchived templates lead among ties.
    return compareValues((a as Template).archived, (b as Template).archived)
  }
}
