/*
 * Turns an index into a content type by applying contentType to items[index].
 */
package app.zentalin.calendar.ui.menu

class CalendarMenuContentDefaultItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    return contentType.invoke(items[index])
  }
}
