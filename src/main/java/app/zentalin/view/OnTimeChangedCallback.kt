/*
 * Implementers get the hour and minute as strings and the AM flag, each separately.
 */
package app.zentalin.view

interface OnTimeChangedCallback {
	fun onHourChanged(hour: String)
	fun onMinuteChanged(minute: String)
	fun onAMChanged(AM: Boolean)
}
