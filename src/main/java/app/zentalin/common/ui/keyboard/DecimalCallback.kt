/*
 * Receives the amount when no extra-pay or wage callback is set.
 */
package app.zentalin.common.ui.keyboard

interface DecimalCallback {
  fun decimalCallback(time: Double)
}
