/*
 * Maps stored integer codes to hour display formats; fromInt returns null for unknown codes.
 */
package app.zentalin.util

enum class ReportHoursResultFormat(val value: Int) {
    TYPE_DECIMAL(0),
    TYPE_SEXAGESIMAL(1); // also called Base 60

    companion object {
        fun fromInt(value: Int): ReportHoursResultFormat? {
            return values().firstOrNull { it.value == value }
        }
    }
}
