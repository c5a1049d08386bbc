/*
 * Models the invites list screen as one of four states: Initial, NoUser, Empty, or Content, which
 * holds invites, authorized users and the invite picked for each pending action. Every state
 * exposes showCreateInviteSheet, so the sheet flag can be read without knowing the current state;
 * Initial and NoUser fix it to false.
 */
package app.zentalin.sharing.ui.invites.list

import app.zentalin.sharing.ui.components.AuthorizedUserWithPermissionItem
import app.zentalin.sharing.domain.models.Invite

sealed interface InvitesListUiState {

    val showCreateInviteSheet: Boolean

    /**
     * The private didRefreshInvites still counts in equals, hashCode and copy. Both maps are keyed
     * by invite token.
     */
    data class Content(
        val invites: List<Invite>,
        val authorizedUsers: List<AuthorizedUserWithPermissionItem>,
        val authorizedUsersPerInvite: Map<String, List<AuthorizedUserWithPermissionItem>> = emptyMap(),
        val sharingDetailsPerInvite: Map<String, String> = emptyMap(),
        val inviteForStop: Invite? = null,
        val inviteForAccepted: Invite? = null,
        val inviteForShare: Invite? = null,
        private val didRefreshInvites: Boolean = false,
        val refreshError: Throwable? = null,
        val refreshRetryLoading: Boolean = false,
        override val showCreateInviteSheet: Boolean = false,
    ) : InvitesListUiState

    data object Initial : InvitesListUiState {
        override val showCreateInviteSheet: Boolean = false
    }

    data object NoUser : InvitesListUiState {
        override val showCreateInviteSheet: Boolean = false
    }

    /**
     * Unlike Initial and NoUser, Empty is a data class, so it can carry an open-sheet flag.
     */
    data class Empty(
        override val showCreateInviteSheet: Boolean = false,
    ) : InvitesListUiState
}
