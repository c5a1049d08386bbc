package app.zentalin.common.ui.view

import app.zentalin.common.utils.TimeInterval

/**
 * Receiver for changes to duration.
 */
interface OnDurationChangedCallback {
    /**
     * Receives the new duration as a TimeInterval.
     */
    fun onDurationChanged(duration: TimeInterval)
}
