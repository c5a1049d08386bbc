package app.zentalin.common.ui.components.bars

/**
 * Which discard prompt is visible, if any. Back shows Footer by default.
 */
enum class DiscardPopover {
    /** No discard prompt is showing. */
    None,

    /** Discard prompt shown from the top bar. */
    Header,

    /** Discard prompt shown from the footer. */
    Footer,
}
