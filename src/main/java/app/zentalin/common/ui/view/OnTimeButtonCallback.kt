package app.zentalin.common.ui.view

/**
 * receiver for time button clicks.
 */
interface OnTimeButtonCallback {
    fun onTimeButtonCallback(value: String)
}
