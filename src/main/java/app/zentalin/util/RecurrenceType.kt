/*
 * Recurrence choices, each carrying a private integer code, with an empty companion.
 */
package app.zentalin.util

enum class RecurrenceType(private val value: Int) {
    never(0),
    weekly(1),
    two_weekly(2),
    monthly(3),
    yearly(4),
    custom(5);

    companion object
}
