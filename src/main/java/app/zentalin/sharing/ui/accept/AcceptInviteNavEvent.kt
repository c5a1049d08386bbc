/*
 * Sealed set of navigation events, whose only member is InviteAccepted.
 */
package app.zentalin.sharing.ui.accept

sealed interface AcceptInviteNavEvent {
    data object InviteAccepted : AcceptInviteNavEvent
}
