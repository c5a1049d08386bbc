/*
 * Wraps a value so that only the first getContentIfNotHandled call returns it, and every later
 * call gets null.
 */
package app.zentalin.ui.cloud.userProfile

class NavEvent(private val content: Any?) {
    private var hasBeenHandled = false
    fun getContentIfNotHandled(): Any? {
        return if (hasBeenHandled) {
            null // Nachricht wurde bereits verarbeitet
        } else {
            hasBeenHandled = true
            content
        }
    }
}
