/*
 * Lists the formats for hour results, each with an int code. fromInt returns the constant with
 * that code, or null for an unknown code.
 */
package app.zentalin.common.utils

enum class ReportHoursResultFormat(val value: Int) {

    TYPE_DECIMAL(0),

    TYPE_SEXAGESIMAL(1);

    companion object {

        // conversion from int to type
        fun fromInt(value: Int): ReportHoursResultFormat? {
            for (format in ReportHoursResultFormat.values()) {
                if (format.value == value) {
                    return format
                }
            }
            return null
        }
    }
}
