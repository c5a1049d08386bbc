/*
 * Lists, as one closed hierarchy, the actions the invites list screen can report, so a `when` over
 * InvitesListUiEvent can be exhaustive. The events cover refreshing, stopping an invite, sharing,
 * viewing accepted users and marking users seen.
 */
package app.zentalin.sharing.ui.invites.list

import android.app.Activity
import app.zentalin.sharing.domain.models.AuthorizedUser
import app.zentalin.sharing.domain.models.AuthorizedUserId
import app.zentalin.sharing.domain.models.Invite

sealed interface InvitesListUiEvent {
    data object RefreshActiveInvites : InvitesListUiEvent
    /**
     * One event both opens and closes the create-invite sheet; show is the visibility wanted.
     */
    data class ShowCreateInviteSheet(val show: Boolean) : InvitesListUiEvent
    data class StopInvite(val invite: Invite) : InvitesListUiEvent
    data class StopInviteConfirmed(val invite: Invite) : InvitesListUiEvent
    data object StopInviteCanceled : InvitesListUiEvent
    data class ViewAcceptedForInvite(val invite: Invite) : InvitesListUiEvent
    data class SelectInviteForShare(val invite: Invite) : InvitesListUiEvent
    data object ClearInviteForShare : InvitesListUiEvent
    /**
     * Holds an Activity reference, so equals and hashCode of this data class include that Activity
     * instance.
     */
    data class ShowAuthorizedUserDetails(
        val activity: Activity,
        val userId: AuthorizedUserId,
    ) : InvitesListUiEvent

    data object SendAuthorizedUsersRead : InvitesListUiEvent
    data object ClearInviteForAccepted : InvitesListUiEvent
    data class AuthorizedUserSeen(val authorizedUser: AuthorizedUser) : InvitesListUiEvent
}
