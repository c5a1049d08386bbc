/*
 * Fixed sheet heights in density-independent pixels; Half is 450 dp.
 */
package app.zentalin.common.ui.components.sheets

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

enum class SheetHeight(val dp: Dp) {
    Half(450.dp),
}
