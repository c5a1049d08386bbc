/*
 * Wraps a value that getContentIfNotHandled hands out only once, returning null afterwards;
 * peekContent returns it every time.
 */
package app.zentalin.cloud.ui.userProfile

@Deprecated("Change to sealed interface")
class NavEvent<out T>(private val content: T) {
	private var hasBeenHandled = false

	fun getContentIfNotHandled(): T? {
		return if (hasBeenHandled) {
			null
		} else {
			// Marked before returning, so any later call on this instance gets null.
			hasBeenHandled = true
			content
		}
	}

	fun peekContent(): T = content
}
