package androidx.compose.foundation.gestures

import androidx.compose.ui.geometry.Offset

/** Function object that forwards an [Offset] to its [ScrollingLogic]. */
class ScrollingLogicOffsetFunction(@JvmField val logic: ScrollingLogic) : (Offset) -> Any? {
    /**
     * Passes the offset straight through and returns the logic's result unchanged.
     */
    override fun invoke(offset: Offset): Any? = logic.dispatchOffset(offset)
}
