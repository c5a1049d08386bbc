/*
 * Enum whose from() maps a stored id to its entry, or null.
 */
package app.zentalin.common.ui.view

enum class ViewMode1(val id: Int) {
    title(0), start(1), end(2), duration(3), symbol(4);

    companion object {
        fun from(value: Int) = entries.find { it.id == value }
    }
}
