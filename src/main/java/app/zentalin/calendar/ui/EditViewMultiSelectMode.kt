/*
 * Multi-select modes of the edit view, each tagged with a private integer.
 */
package app.zentalin.calendar.ui

enum class EditViewMultiSelectMode(private val value: Int) {
    none(0),
    rotation(1),
    copy(2),
    paste(3),
    delete(4)
}
