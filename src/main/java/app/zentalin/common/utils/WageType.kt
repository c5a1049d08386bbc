/*
 * Gives each wage kind an integer code; fromInt returns null when no code matches.
 */
package app.zentalin.common.utils

enum class WageType(val value: Int) {
    PER_HOUR(0),
    PERCENT(1),
    PER_SHIFT(2),
    MULTIPLIER(3)
    ;

    companion object {
        fun fromInt(value: Int) = WageType.values().firstOrNull { it.value == value }
    }
}
