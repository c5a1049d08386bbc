/*
 * Callback that receives a Wage; it is not a fun interface, so Kotlin callers must pass an object
 * expression, not a lambda.
 */
package app.zentalin.common.ui.keyboard

import app.zentalin.common.utils.Wage

interface WageCallback {
    fun wageCallback(wage: Wage)
}
