/*
 * Implementers receive a time string through onTimeButtonCallback.
 */
package app.zentalin.view

interface OnTimeButtonCallback {
	fun onTimeButtonCallback(time: String)
}
