/*
 * Forwards each TabBarUiEvent to the receiver, which must be a TabBarViewModel, or the cast throws
 * ClassCastException.
 */
package app.zentalin.common.ui


internal class HandleUiEventReference(private val receiver: Any) : (TabBarUiEvent) -> Unit {

    override fun invoke(event: TabBarUiEvent) {
        (receiver as TabBarViewModel).handleUiEvent(event)
    }
}
