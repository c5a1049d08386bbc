/*
 * Lists the kinds of condition an extra pay rule can use, each with a string key; fromString
 * returns null for an unknown key.
 */
package app.zentalin.common.utils

enum class ExtraPayCondition(val value: String){

    HOLIDAYS("holidays"),

    WEEKDAYS("weekdays"),

    TIME("time"),

    DATE("date"),

    SHIFT("shift"),

    OVERTIME("overtime");

    companion object {
        fun fromString(value: String): ExtraPayCondition? {
            return values().find { it.value == value }
        }
    }
}
