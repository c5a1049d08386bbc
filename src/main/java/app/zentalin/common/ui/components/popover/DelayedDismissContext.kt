/*
 * Stores a callback, requests dismissal, then runs that callback once when wasDismissed reports
 * the dismissal finished.
 */
package app.zentalin.common.ui.components.popover

class DelayedDismissContext(private val onDismissRequest: () -> Unit) {
    private var execAfterDismissCallback: (() -> Unit)? = null

    /**
     * A second call before wasDismissed replaces the earlier pending callback.
     */
    fun dismissAndCall(callback: () -> Unit) {
        execAfterDismissCallback = callback
        onDismissRequest.invoke()
    }

    /**
     * Clears the callback after running it, so repeated or unprompted calls do nothing.
     */
    fun wasDismissed() {
        execAfterDismissCallback?.invoke()
        execAfterDismissCallback = null
    }
}
