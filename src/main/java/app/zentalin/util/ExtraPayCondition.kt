/*
 * Extra-pay condition kinds, each mapped to a lowercase string key.
 */
package app.zentalin.util

enum class ExtraPayCondition(val value: String) {
    HOLIDAYS("holidays"),
    WEEKDAYS("weekdays"),
    TIME("time"),
    DATE("date"),
    SHIFT("shift"),
    OVERTIME("overtime");

    companion object {
        /**
         * Exact, case-sensitive key match; unknown keys return null.
         */
        fun fromString(value: String): ExtraPayCondition? {
            return values().find { it.value == value }
        }
    }
}
