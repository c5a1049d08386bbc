/*
 * Defines two overtime pay periods, each mapped to a fixed integer code.
 */
package app.zentalin.common.utils

enum class OvertimePayRange(val value: Int) {
    WEEKLY(0),
    PER_SHIFT(1);

    companion object
}
