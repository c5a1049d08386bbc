/*
 * Lists how earnings are reported, each with a stored int code. fromInt scans the constants for a
 * matching code and returns null when none matches.
 */
package app.zentalin.common.utils

enum class ReportEarningsFrequency(val value: Int) {

    TYPE_HOURLY(0),

    TYPE_MONTHLY(1),

    TYPE_PER_SHIFT(2);


    companion object {

        // conversion from int to type
        fun fromInt(value: Int): ReportEarningsFrequency? {
            for (frequency in ReportEarningsFrequency.values()) {
                if (frequency.value == value) {
                    return frequency
                }
            }
            return null
        }
    }
}
