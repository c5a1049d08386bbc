/*
 * Dialog result hooks: only confirm must be implemented, and the rest default to doing nothing.
 */
package app.zentalin

interface ConfirmationDialogCallback {
    fun onConfirmButtonClick()
    fun onConfirmButton2Click() {}
    fun onCancelButtonClick() {}
    fun onCloseView() {}
}
