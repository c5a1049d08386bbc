/*
 * Receives an extra-pay amount together with its wage type.
 */
package app.zentalin

import app.zentalin.util.WageType

interface ExtraPayCallback {
    fun extraPayCallback(amount: Double, wageType: WageType)
}
