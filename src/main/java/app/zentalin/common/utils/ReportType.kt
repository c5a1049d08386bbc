/*
 * Lists the report measures by their lowercase string keys and looks a key up by exact,
 * case-sensitive match.
 */
package app.zentalin.common.utils

enum class ReportType(val value: String) {
    hours("hours"),
    overtime("overtime"),
    count("count"),
    earnings("earnings");

    companion object {
        /**
         * Returns null for any unmatched key.
         */
        fun fromString(value: String): ReportType? {
            for (reportType in ReportType.values()) {
                if (reportType.value == value) {
                    return reportType
                }
            }
            return null
        }
    }
}
