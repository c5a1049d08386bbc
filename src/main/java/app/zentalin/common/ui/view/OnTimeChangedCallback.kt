/*
 * Receives hour and minute changes as strings and the AM/PM state as a flag.
 */
package app.zentalin.common.ui.view

interface OnTimeChangedCallback {
    fun onHourChanged(hour: String)
    fun onMinuteChanged(minute: String)
    fun onAMChanged(am: Boolean)
}
