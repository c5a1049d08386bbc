/*
 * Functional interface that hands a Wage result to a caller-supplied lambda.
 */
package app.zentalin

import app.zentalin.util.Wage

fun interface WageCallback {
    fun wageCallback(result: Wage)
}
