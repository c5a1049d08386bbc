package app.zentalin.common.ui.compose

/**
 * Receiver scope for the content of a reorderable item.
 *
 * @param state The state machine that handles drag-and-drop logic.
 */
class ReorderScope internal constructor (
    val state: DragDropState
)
