package app.zentalin.common.ui.view

/**
 * interface for listeners for picker changes
 */
interface OnPickerChangedCallback {
    /**
     * position is an index into the picker's list, sent when scrolling stops.
     */
    fun onPickerChanged(position: Int)
}
