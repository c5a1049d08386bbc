/*
 * Holds list-screen inputs: invites chosen for stop, acceptance or sharing, refresh error, retry
 * loading and sheet visibility.
 */
package app.zentalin.sharing.ui.invites.list

import app.zentalin.sharing.domain.models.Invite

data class InvitesListInputs(
    val inviteForStop: Invite? = null,
    val inviteForAccepted: Invite? = null,
    val inviteForShare: Invite? = null,
    val refreshInvitesError: Throwable? = null,
    val refreshRetryLoading: Boolean = false,
    val showCreateInviteSheet: Boolean = false,
)
