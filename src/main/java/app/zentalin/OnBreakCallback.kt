/*
 * Single-method callback taking a break interval, a pre-shift break interval and a deletion flag.
 */
package app.zentalin

import app.zentalin.util.TimeInterval

interface OnBreakCallback {
    fun breakCallback(breakInterval: TimeInterval,
                      preShiftBreakInterval: TimeInterval,
                      wasDeleted: Boolean
    )
}
