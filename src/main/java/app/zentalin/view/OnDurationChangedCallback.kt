/*
 * Implementers receive the new TimeInterval whenever onDurationChanged is called.
 */
package app.zentalin.view

import app.zentalin.util.TimeInterval

interface OnDurationChangedCallback {
	fun onDurationChanged(duration : TimeInterval)
}
