/*
 * Describes one swipe action: its label, background color and click handler.
 */
package app.zentalin.common.ui.compose

import androidx.compose.ui.graphics.Color

data class SwipeOption(
    val text: String,
    val backgroundColor: Color,
    val onClick: () -> Unit,
)
