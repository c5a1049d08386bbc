/*
 * Single-method listener notified when opening has finished.
 */
package app.zentalin.calendar.ui

interface FinishedOpeningCallback {

    fun onFinishedOpening()

}
