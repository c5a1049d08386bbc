package app.zentalin.common.ui.view

/**
 * receiver to receive click events on currency picker button.
 */
interface OnCurrencyButtonCallback {
    /**
     * Receives the string value tied to the clicked currency button.
     */
    fun onCurrencyButtonCallback(value: String)
}
