/*
 * Single-method listener that receives a time value as a Double.
 */
package app.zentalin.common.ui.keyboard

interface HoursAndMinutesCallback {
  fun hoursAndMinutesCallback(time: Double)
}
