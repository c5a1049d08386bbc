/*
 * Single-method callback for a message dialog's button, so callers can pass a lambda.
 */
package app.zentalin.common.ui.dialog

fun interface MessageDialogCallback {
    fun onButtonClick()
}
