/*
 * Defines the report period kinds, each paired with the string form that configs store, and maps
 * such a string back to its constant.
 */
package app.zentalin.common.utils

enum class ReportRange(val value: String) {
    WEEK("WEEK"),
    TWO_WEEKS("TWO_WEEKS"),
    MONTH("MONTH"),
    YEAR("YEAR"),
    CUSTOM("CUSTOM");

    companion object {
        /**
         * The match is exact and case-sensitive; an unknown string returns null.
         */
        fun fromString(value: String): ReportRange? {
            for (reportRange in ReportRange.values()) {
                if (reportRange.value == value) {
                    return reportRange
                }
            }
            return null
        }
    }
}
