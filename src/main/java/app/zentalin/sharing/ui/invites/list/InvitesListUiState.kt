package app.zentalin.sharing.ui.invites.list

import app.zentalin.sharing.domain.models.AuthorizedUser
import app.zentalin.sharing.domain.models.Invite

sealed interface InvitesListUiState {

    /**
     * Every state exposes the sheet flag; Initial and NoUser fix it at false, while Empty and
     * Content can set it.
     */
    val showCreateInviteSheet: Boolean

    /**
     * The private didRefreshInvites still counts in equals, hashCode and copy. Both maps find
     * entries by Invite equality.
     */
    data class Content(
        val invites: List<Invite>,
        val authorizedUsers: List<AuthorizedUser>,
        val authorizedUsersPerInvite: Map<Invite, List<AuthorizedUser>> = emptyMap(),
        val sharingDetailsPerInvite: Map<Invite, Any> = emptyMap(),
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

    data class Empty(
        override val showCreateInviteSheet: Boolean = false,
    ) : InvitesListUiState
}
