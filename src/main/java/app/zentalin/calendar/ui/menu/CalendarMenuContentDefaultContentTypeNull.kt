/*
 * A content-type function that returns null for any item passed in.
 */
package app.zentalin.calendar.ui.menu

object CalendarMenuContentDefaultContentTypeNull : (Any?) -> Any? {
  override fun invoke(item: Any?) = null
}
