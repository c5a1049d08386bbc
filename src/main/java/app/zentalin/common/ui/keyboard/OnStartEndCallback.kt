package app.zentalin.common.ui.keyboard

import app.zentalin.common.utils.TimeInterval

/**
 * callback for when the users has entered a result in some kind of TimeKeyboard for a "start + end time"
 */
fun interface OnStartEndCallback {

    /**
     * Receives both entered times together in a single call.
     */
    fun startEndCallback(start: TimeInterval, end: TimeInterval)
}
