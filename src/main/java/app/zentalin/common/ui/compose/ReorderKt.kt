package app.zentalin.common.ui.compose

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalHapticFeedback

/**
 * A composable that displays a reorderable list of items, designed to work with [detectDragGestures].
 */
@Composable
fun <T> ForEachReorderable(
    list: List<T>,
    itemKey: (T) -> Any?,
    onMove: (List<T>) -> Unit,
    dragHandle: (@Composable () -> Unit)? = null,
    content: @Composable ReorderScope.(T, Int) -> Unit
) {
    // 1. Create a local state of the list to display.
    // This provides immediate feedback to the user while the DragDropState
    // calculates the new order.
    var localItems by remember { mutableStateOf(list) }

    // 2. Sync the local state with the source list.
    // This ensures the UI updates if the source list is changed from outside,
    // and prepares the state for the next interaction.
    LaunchedEffect(list) {
        // A new source list replaces any local order. Keys compare by equality, so an equal list
        // passed again does not re-run this.
        localItems = list
    }

    // 3. Remember the drag and drop state machine, providing a callback
    // that updates the local list immediately.
    val dragDropState = rememberReorderState { fromIndex, toIndex ->
        val mutable = localItems.toMutableList()
        // The target index applies to the list after removal. For example, [A,B,C,D] moving 0 to 2
        // gives [B,C,A,D]. toIndex must be within 0..lastIndex.
        mutable.add(toIndex, mutable.removeAt(fromIndex))
        // The local list is set before the callback so the new order renders before the caller
        // supplies a new list.
        localItems = mutable
        onMove(mutable)
    }

    // Positions past the end of a list that got shorter are dropped after each composition.
    SideEffect { dragDropState.dropItemPositionsFrom(localItems.size) }

    val scope = remember(dragDropState) { ReorderScope(dragDropState) }

    // 4. Render the items from the local state.
    localItems.forEachIndexed { index, item ->
        key(itemKey(item)) {
            Box(
                modifier = Modifier.reorderContainer(
                    index = index,
                    dragDropState = dragDropState
                ),
                contentAlignment = Alignment.TopStart
            ) {
                scope.content(item, index)
            }
            // The handle is emitted outside the Box, so reorderContainer does not translate it.
            if (dragHandle != null) {
                dragHandle()
            }
        }
    }
}

/**
 * Remembers a [DragDropState] bound to the composition's coroutine scope
 * and the current haptic feedback.
 */
@Composable
fun rememberReorderState(onMove: (Int, Int) -> Unit): DragDropState {
    val hapticFeedback = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    val currentOnMove by rememberUpdatedState(onMove)
    // There are no keys, so the first scope and haptic feedback are kept for the state's lifetime;
    // a drop calls the latest onMove.
    return remember { DragDropState(scope, { from, to -> currentOnMove(from, to) }, hapticFeedback) }
}




/**
 * A modifier that positions an item for drag-and-drop reordering.
 * It translates the item during a drag operation to create a "placeholder"
 * effect and an animation for neighboring items.
 */
@Composable
fun Modifier.reorderContainer(
    index: Int,
    dragDropState: DragDropState
): Modifier {
    val draggingItemInitialIndex = dragDropState.draggingItemInitialIndex
    val draggingItemCurrentIndex = dragDropState.draggingItemCurrentIndex
    // The dragged item is matched by its index at drag start, not its current slot.
    val isDraggingThisItem = index == draggingItemInitialIndex

    val translationY = remember(
        dragDropState.delta,
        isDraggingThisItem,
        draggingItemInitialIndex,
        draggingItemCurrentIndex,
        index
    ) {
        if (isDraggingThisItem) {
            // Dragged item follows the pointer.
            dragDropState.delta
        } else if (
            draggingItemInitialIndex != null &&
            draggingItemCurrentIndex != null
        ) {
            val currentIndex = draggingItemCurrentIndex
            val initialIndex = draggingItemInitialIndex
            val draggedItemHeight = dragDropState.draggingItemHeight.toFloat()

            // Dragging from 1 to 3 with a 50 px item shifts items 2 and 3 by -50 and leaves the
            // others at 0.
            if (initialIndex < currentIndex) {
                // Dragging downwards, items between initial and current shift up.
                if (index > initialIndex && index <= currentIndex) -draggedItemHeight else 0f
            } else if (initialIndex > currentIndex) {
                // Dragging upwards, items between current and initial shift down.
                if (index < initialIndex && index >= currentIndex) draggedItemHeight else 0f
            } else {
                // Dragged back to its original position, no other items move.
                0f
            }
        } else {
            // No drag operation is in progress.
            0f
        }
    }

    // The animation settles once it is within 0.1 px of the target.
    val animatedTranslationY by animateFloatAsState(
        targetValue = translationY,
        visibilityThreshold = 0.1f
    )

    return this
        .onGloballyPositioned {
            val y = it.positionInParent().y
            // This runs on every layout pass and reports this item's y and height to the state.
            dragDropState.updateItemPosition(index, y, it.size.height)
        }
        .zIndex(if (isDraggingThisItem) 1f else 0f)
        .graphicsLayer {
            // The dragged item uses the raw offset so it follows the pointer without lag. With no
            // drag, all items snap to 0 instead of animating back.
            this.translationY = when {
                isDraggingThisItem -> translationY
                draggingItemInitialIndex == null -> 0f
                else -> animatedTranslationY
            }
        }
}

/**
 * Attaches a gesture handler to a modifier, enabling drag-to-reorder.
 * This is intended to be applied to a "drag handle" element.
 */
fun Modifier.reorderDragHandle(
    index: Int,
    dragDropState: DragDropState
): Modifier {
    // If index or state changes, the detector restarts and cancels any gesture it was tracking.
    return pointerInput(index, dragDropState) {
        detectDragGestures(
            onDragStart = { dragDropState.onDragStart(index) },
            onDragEnd = { dragDropState.onDragInterrupted() },
            onDragCancel = { dragDropState.onDragInterrupted() },
            onDrag = { change, offset ->
                // It's crucial to consume the drag event.
                change.consume()
                dragDropState.onDrag(offset)
            }
        )
    }
}
