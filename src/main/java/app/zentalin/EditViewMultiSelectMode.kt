/*
 * The actions a multi edit range selection can perform.
 */
package app.zentalin

enum class EditViewMultiSelectMode(private val value: Int) {
    none(0), templateRotation(1), copy(2), paste(3), delete(4)
}
