package app.zentalin.common.utils

/**
 * Convert a String to a Float, replacing ',' with '.'
 */
fun String.safeFloat(): Float? {
  // "1,5" gives 1.5. "1,000.5" turns into "1.000.5", which returns null.
  return this.replace(",", ".").toFloatOrNull()
}
