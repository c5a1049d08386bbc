/*
 * Declares a single parameterless method, onFinishedOpening, for implementers to handle.
 */
package app.zentalin.calendar

interface FinishedOpeningCallback {
    fun onFinishedOpening()
}
