/*
 * Callback interface that hands back a start and end TimeInterval pair.
 */
package app.zentalin

import app.zentalin.util.TimeInterval

interface OnStartEndCallback {

    fun startEndCallback(start: TimeInterval, end: TimeInterval)
}
