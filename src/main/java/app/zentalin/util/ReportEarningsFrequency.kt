/*
 * Maps stored integer codes to earnings frequency kinds; fromInt returns null for unknown codes.
 */
package app.zentalin.util

enum class ReportEarningsFrequency(val value: Int) {
    TYPE_HOURLY(0),
    TYPE_MONTHLY(1),
    TYPE_PER_SHIFT(2);

    companion object {
        fun fromInt(value: Int): ReportEarningsFrequency? {
            return values().firstOrNull { it.value == value }
        }
    }
}
