/*
 * A key function that yields null whatever item it receives.
 */
package app.zentalin.calendar.ui.menu

object CalendarMenuContentDefaultKeyNull : (Any?) -> Any? {
  override fun invoke(item: Any?) = null
}
