/*
 * Enum whose from() maps a stored id to its entry, or null.
 */
package app.zentalin.common.ui.view

enum class ViewMode2(val id: Int) {
    none(0), start(1), end(2), duration(3), note(4);

    companion object {
        fun from(value: Int) = entries.find { it.id == value }
    }
}
