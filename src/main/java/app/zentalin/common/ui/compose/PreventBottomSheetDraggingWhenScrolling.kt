package app.zentalin.common.ui.compose

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import app.zentalin.common.ui.components.sheets.LocalBottomSheetBehavior

/**
 * While [scrollState] is scrolled away from its start, the hosting native bottom sheet cannot be
 * dragged, so a downward swipe scrolls the content back instead of closing the sheet. Outside a
 * native sheet this does nothing.
 */
@Composable
fun PreventBottomSheetDraggingWhenScrolling(scrollState: ScrollableState) {
    val behavior = LocalBottomSheetBehavior.current ?: return
    val scrolled = scrollState.canScrollBackward
    LaunchedEffect(behavior, scrolled) {
        behavior.isDraggable = !scrolled
    }
    DisposableEffect(behavior) {
        onDispose { behavior.isDraggable = true }
    }
}

@Composable
@JvmName("PreventBottomSheetDraggingWhenScrollingOf")
fun ScrollableState.PreventBottomSheetDraggingWhenScrolling() =
    PreventBottomSheetDraggingWhenScrolling(scrollState = this)
