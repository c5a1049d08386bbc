/*
 * Receives an amount of hours and minutes as one Double.
 */
package app.zentalin

interface HoursAndMinutesCallback {
    fun hoursAndMinutesCallback(amount: Double)
}
