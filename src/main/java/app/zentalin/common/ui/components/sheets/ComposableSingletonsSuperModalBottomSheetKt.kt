package app.zentalin.common.ui.components.sheets

import androidx.compose.runtime.Composable
import app.zentalin.common.ui.components.DragHandleLessPadding

/**
 * Holds one drag handle lambda so every use shares the same instance.
 */
object `ComposableSingletons$SuperModalBottomSheetKt` {
    // Shared drag handle content for the modal bottom sheet
    internal var `lambda$-529404384`: @Composable () -> Unit = {
        DragHandleLessPadding()
    }
}
