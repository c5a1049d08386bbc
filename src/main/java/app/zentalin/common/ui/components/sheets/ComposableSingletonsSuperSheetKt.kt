package app.zentalin.common.ui.components.sheets

import androidx.compose.runtime.Composable
import app.zentalin.common.ui.components.DragHandleLessPadding

/**
 * Holds one drag handle lambda so every use shares the same instance.
 */
object `ComposableSingletons$SuperSheetKt` {
    // Shared drag handle content for the sheet
    internal var `lambda$-652120721`: @Composable () -> Unit = {
        DragHandleLessPadding()
    }
}
