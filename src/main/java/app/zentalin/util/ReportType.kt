/*
 * Maps report kinds to their string values and back.
 */
package app.zentalin.util

enum class ReportType(val value: String) {
    hours("hours"),
    overtime("overtime"),
    count("count"),
    earnings("earnings");

    companion object {
        /**
         * Exact, case-sensitive scan; returns null when nothing matches.
         */
        fun fromString(value: String): ReportType? {
            for (item in values()) {
                if (item.value == value) return item;
            }
            return null
        }
    }
}
