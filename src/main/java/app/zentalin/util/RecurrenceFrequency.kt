/*
 * Maps stored integers to frequencies; fromInt returns null for unknown values.
 */
package app.zentalin.util

enum class RecurrenceFrequency(val value: Int) {
    daily(0),
    weekly(1),
    monthly(2),
    yearly(3);

    companion object {
        fun fromInt(value: Int) = entries.firstOrNull { it.value == value }
    }
}
