/*
 * Receives the amount confirmed on the currency keypad as a number.
 */
package app.zentalin

interface DecimalCallback {
    fun decimalCallback(value: Double)
}
