package app.zentalin.util

enum class WageType(val value: Int) {
    /**
     * Hourly rates, such as 10.50 $/h
     */
    PER_HOUR(0),

    /**
     * Percentage, i.e. 50%
     */
    PERCENT(1),

    /**
     * Amount per shift, i.e. 25$ per shift
     */
    PER_SHIFT(2),
    ;

    companion object {
        /**
         * Returns null when no constant carries the given value.
         */
        fun fromInt(value: Int) = values().firstOrNull { it.value == value }
    }
}
