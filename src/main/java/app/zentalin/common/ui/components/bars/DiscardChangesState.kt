/*
 * Compose-observable state for a discard-changes prompt. It tracks unsaved edits, which prompt is
 * showing, and a one-shot confirmation flag.
 */
package app.zentalin.common.ui.components.bars

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class DiscardChangesState(
    hasChanges: Boolean = false,
    popover: DiscardPopover = DiscardPopover.None,
) {
    var hasChanges by mutableStateOf(hasChanges)
        internal set

    var popover by mutableStateOf(popover)

    // edge-triggered: set once by confirm(), observed and cleared by rememberDiscardChangesState.
    var confirmed by mutableStateOf(false)
        internal set

    /**
     * Hides the prompt in the same step as raising confirmed, so the prompt is already closed when
     * confirmed is observed.
     */
    fun confirm() {
        popover = DiscardPopover.None
        confirmed = true
    }
}
