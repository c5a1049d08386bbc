/*
 * Tracks a vertical drag-to-reorder gesture over list rows whose offsets and heights callers
 * record through updateItemPosition. A drag runs onDragStart, then onDrag for each pointer move,
 * then onDragInterrupted. onDrag adds up the vertical movement in delta and retargets to whichever
 * recorded row contains the dragged row's center, with a haptic click on each change.
 * onDragInterrupted animates delta onto the target slot, then calls onMove and clears the drag
 * state; new starts and moves are ignored during that animation.
 */
package app.zentalin.common.ui.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DragDropState(
    private val scope: CoroutineScope,
    private val onMove: (Int, Int) -> Unit,
    private val hapticFeedback: HapticFeedback
) {
    /**
     * The initial index stays fixed for the whole drag, while the current index is the target
     * slot; both are null when no drag is active.
     */
    var draggingItemInitialIndex: Int? by mutableStateOf(null)
    var draggingItemCurrentIndex: Int? by mutableStateOf(null)

    /**
     * Pixels the dragged row has moved from its recorded offset.
     */
    var delta: Float by mutableFloatStateOf(0f)
    val draggingItemHeight get() = draggingItemInitialIndex?.let { itemHeights[it] } ?: 0
    private var isAnimatingDrop by mutableStateOf(false)

    private val itemOffsets = mutableMapOf<Int, Float>()
    private val itemHeights = mutableMapOf<Int, Int>()

    fun onDrag(dragAmount: Offset) {
        if (isAnimatingDrop) return
        val initial = draggingItemInitialIndex
        val current = draggingItemCurrentIndex
        if (initial == null || current == null) {
            return
        }

        delta += dragAmount.y

        val draggingItemInitialOffset = itemOffsets[initial] ?: 0f
        val currentDraggingItemOffset = draggingItemInitialOffset + delta
        val draggingItemHeight = itemHeights[initial] ?: 0
        // The height is halved with integer division, so a 101-pixel row adds 50. For example,
        // offset 200, delta 30 and height 100 give a center of 280.
        val draggingItemCenter = currentDraggingItemOffset + draggingItemHeight / 2
        // The item whose bounds contain the dragged item's center becomes the new target
        var targetIndex = current
        // The bounds checks are strict, so a center exactly on a row edge matches nothing and the
        // target stays unchanged.
        for (key in itemOffsets.keys) {
            val offset = itemOffsets[key] ?: 0f
            val height = itemHeights[key] ?: 0
            if (draggingItemCenter > offset && draggingItemCenter < offset + height) {
                targetIndex = key
                break
            }
        }

        if (targetIndex != current) {
            draggingItemCurrentIndex = targetIndex
            hapticFeedback.performHapticFeedback(HapticFeedbackType.ContextClick)
        }
    }

    fun onDragInterrupted() {
        val initial = draggingItemInitialIndex
        val current = draggingItemCurrentIndex
        // With no active drag there is nothing to animate, so only the state is cleared.
        if (initial == null || current == null) {
            draggingItemInitialIndex = null
            draggingItemCurrentIndex = null
            delta = 0f
            return
        }

        isAnimatingDrop = true
        val initialOffset = itemOffsets[initial] ?: 0f
        val currentOffset = itemOffsets[current] ?: 0f
        // For example, an initial offset of 0 and a target offset of 240 give 240, so the row
        // settles exactly over the target slot.
        val finalDelta = currentOffset - initialOffset

        scope.launch {
            val anim = Animatable(delta)
            anim.animateTo(finalDelta) {
                delta = anim.value
            }
            // onMove is called only after the animation ends, and is skipped when the row returns
            // to its own slot.
            if (initial != current) {
                onMove(initial, current)
            }
            draggingItemInitialIndex = null
            draggingItemCurrentIndex = null
            delta = 0f
            isAnimatingDrop = false
        }
    }

    fun onDragStart(index: Int) {
        if (isAnimatingDrop) return
        draggingItemInitialIndex = index
        draggingItemCurrentIndex = index
    }

    /**
     * Entries are keyed by index; those the list no longer has are dropped by dropItemPositionsFrom.
     */
    fun updateItemPosition(index: Int, offsetInParent: Float, height: Int) {
        itemOffsets[index] = offsetInParent
        itemHeights[index] = height
    }

    /**
     * Drops the entries at [count] and beyond, so a drag never targets a row a shorter list lost.
     */
    fun dropItemPositionsFrom(count: Int) {
        // For example, a count of 3 removes keys 3 and above and keeps keys 0 to 2.
        itemOffsets.keys.removeAll { it >= count }
        itemHeights.keys.removeAll { it >= count }
    }
}
