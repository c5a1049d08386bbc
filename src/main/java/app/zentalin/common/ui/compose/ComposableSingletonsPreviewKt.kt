/*
 * Stores a single composable lambda, created once with the object, that only shows
 * DragHandleLessPadding.
 */
package app.zentalin.common.ui.compose

import androidx.compose.runtime.Composable
import app.zentalin.common.ui.components.DragHandleLessPadding

internal object ComposableSingletonsPreviewKt {
  internal val dragHandlePreview: @Composable () -> Unit = { DragHandleLessPadding() }
}
