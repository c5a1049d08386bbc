/*
 * Resolves the key for an index as key applied to items[index].
 */
package app.zentalin.calendar.ui.menu

class CalendarMenuContentDefaultKey(private val key: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
  override fun invoke(index: Int): Any? = key.invoke(items[index])
}
