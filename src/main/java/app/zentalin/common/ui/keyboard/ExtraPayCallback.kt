/*
 * Receives the extra-pay amount and type; multipliers arrive as at least 1.
 */
package app.zentalin.common.ui.keyboard

import app.zentalin.common.utils.WageType

interface ExtraPayCallback {
  fun extraPayCallback(newValue: Double, wageType: WageType)
}
