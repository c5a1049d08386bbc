/*
 * Declares the single action that a message dialog button runs when tapped.
 */
package app.zentalin

interface MessageDialogCallback {
    fun onButtonClick()
}
