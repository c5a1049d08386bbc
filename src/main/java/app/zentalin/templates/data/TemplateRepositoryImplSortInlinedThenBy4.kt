package app.zentalin.templates.data

import app.zentalin.templates.domain.Template
import java.util.Comparator

/**
 * Falls back to the uuid when the previous comparator considers both templates equal.
 */
class `TemplateRepositoryImpl$sort$$inlined$thenBy$4`<T>(private val previous: Comparator<T>) : Comparator<T> {
  override fun compare(a: T, b: T): Int {
    val result = previous.compare(a, b)
    if (result != 0) {
      return result
    }
    // Ascending uuid is the final key; templates with equal uuids compare as equal.
    return compareValues((a as Template).uuid, (b as Template).uuid)
  }
}
