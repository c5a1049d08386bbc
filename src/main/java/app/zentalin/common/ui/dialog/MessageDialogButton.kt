/*
 * Mutable description of one dialog button: its label, colors, enabled flag and optional click
 * action.
 */
package app.zentalin.common.ui.dialog

import androidx.compose.ui.graphics.Color

data class MessageDialogButton(
    var text: String = "",
    var textColor: Color = Color.Gray,
    var backgroundColor: Color = Color.Blue,
    var enabled: Boolean = true,
    var action: (() -> Unit)? = null
)
