/*
 * A sealed interface lets handlers match navigation events exhaustively, with no else branch.
 */
package app.zentalin.event.ui.detail

sealed interface EventDetailNavigationEvent {
    data object CloseScreen : EventDetailNavigationEvent
}
