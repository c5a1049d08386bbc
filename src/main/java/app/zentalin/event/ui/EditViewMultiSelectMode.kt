/*
 * Lists the edit view's multi-select modes, each holding a private integer code.
 */
package app.zentalin.event.ui

enum class EditViewMultiSelectMode(private val value: Int) {
    none(0),
    rotation(1),
    copy(2),
    paste(3),
    delete(4)
}
