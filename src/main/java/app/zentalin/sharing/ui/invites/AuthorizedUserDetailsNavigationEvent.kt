/*
 * Sealed set of navigation events with one case: a back request.
 */
package app.zentalin.sharing.ui.invites

sealed interface AuthorizedUserDetailsNavigationEvent {
    data object NavigateBack : AuthorizedUserDetailsNavigationEvent
}
