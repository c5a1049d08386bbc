/*
 * Stores one composable lambda, created once, whose body only calls DragHandleLessPadding.
 */
package app.zentalin.common.ui.components.sheets

import androidx.compose.runtime.Composable
import app.zentalin.common.ui.components.DragHandleLessPadding

internal val superModalBottomSheetDragHandle: @Composable () -> Unit = {
    DragHandleLessPadding()
}
