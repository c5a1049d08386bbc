/*
 * Dialog callback where only confirm must be implemented; other handlers do nothing.
 */
package app.zentalin.common.ui.dialog

interface ConfirmationDialogCallback {

    fun onCloseView() {
    }

    fun onConfirmButtonClick()

    fun onConfirmButton2Click() {
    }

    fun onCancelButtonClick() {
    }
}
