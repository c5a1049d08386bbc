/*
 * Integer-coded recurrence frequencies; fromInt returns null when no constant has the code.
 */
package app.zentalin.common.utils

enum class RecurrenceFrequency(val value: Int) {
    daily(0),
    weekly(1),
    monthly(2),
    yearly(3);

    companion object {
        fun fromInt(value: Int) = values().firstOrNull { it.value == value }
    }
}
