/*
 * Two duration keyboard modes, each tagged with a private integer id.
 */
package app.zentalin.common.ui.keyboard

enum class DurationKeyboardType(private val id: Int) {
  HOURS_AND_MINUTES(0),
  DECIMAL(1),
}
