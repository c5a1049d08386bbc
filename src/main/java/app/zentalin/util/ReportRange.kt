/*
 * Report periods keyed by stored name strings; fromString matches case-sensitively and returns
 * null for unknown names.
 */
package app.zentalin.util

enum class ReportRange(val value: String) {
    WEEK("WEEK"),
    TWO_WEEKS("TWO_WEEKS"),
    MONTH("MONTH"),
    YEAR("YEAR"),
    CUSTOM("CUSTOM");

    companion object {
        fun fromString(value: String): ReportRange? {
            return values().firstOrNull { it.value == value }
        }
    }
}
