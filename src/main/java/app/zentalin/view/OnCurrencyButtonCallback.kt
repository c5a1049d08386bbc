/*
 * Implementers receive a currency string through onCurrencyButtonCallback.
 */
package app.zentalin.view

interface OnCurrencyButtonCallback {
	fun onCurrencyButtonCallback(currency: String)
}
