package app.zentalin.ui.dialog

import androidx.compose.ui.graphics.Color

/**
 * The style and action of a button in a message dialog.
 */
class MessageDialogButton() {
    /**
     * Starts null until assigned, unlike the other fields, which have defaults.
     */
    var action: (() -> Unit)? = null
    var text = ""
    var textColor = Color.Gray
    var backgroundColor = Color.Blue
}
