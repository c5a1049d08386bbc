package app.zentalin.common.ui.keyboard

import app.zentalin.common.utils.TimeInterval

/**
 * callback for when the users has entered a result in some kind of TimeKeyboard for a break
 */
fun interface OnBreakCallback {

    /**
     * The break arrives as a start plus a duration, not an end time.
     */
    fun breakCallback(start: TimeInterval, duration: TimeInterval, workTime: Boolean)
}
