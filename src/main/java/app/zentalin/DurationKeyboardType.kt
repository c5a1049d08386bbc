/*
 * Two duration keyboard modes, hours-and-minutes and decimal, each with an integer id.
 */
package app.zentalin

enum class DurationKeyboardType(private val id: Int) {
    HOURS_AND_MINUTES(0),
    DECIMAL(1)
}
