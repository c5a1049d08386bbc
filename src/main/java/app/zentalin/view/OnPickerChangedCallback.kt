/*
 * Implementers receive an integer value through onPickerChanged.
 */
package app.zentalin.view

interface OnPickerChangedCallback {
	fun onPickerChanged(value : Int)
}
