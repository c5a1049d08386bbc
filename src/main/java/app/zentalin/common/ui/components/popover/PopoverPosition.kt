/*
 * Enumerates four placement choices for a popover: center, top, bottom and inline.
 */
package app.zentalin.common.ui.components.popover

enum class PopoverPosition {
    Center,
    Top,
    Bottom,
    Inline
}
