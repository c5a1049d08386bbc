/*
 * Draws one invite row as an ActiveInviteItem. It looks up that invite's authorized users and
 * sharing details in the content state by invite token, and turns the row's share, stop and
 * details callbacks into the matching InvitesListUiEvent.
 */
package app.zentalin.sharing.ui.invites.list

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.zentalin.common.ui.compose.tableMaxWidth
import app.zentalin.sharing.domain.models.Invite

@Composable
internal fun LazyItemScope.InvitesListItem(
    index: Int,
    items: List<Invite>,
    uiState: InvitesListUiState.Content,
    handleUiEvent: (event: InvitesListUiEvent) -> Unit,
) {
    val invite = items[index]
    // An invite with no entry in the map gets an empty user list instead of null.
    val users = uiState.authorizedUsersPerInvite[invite.token] ?: emptyList()
    val details = uiState.sharingDetailsPerInvite[invite.token] ?: ""
    // animateItem comes from the LazyItemScope receiver, so the row animates when the list
    // changes.
    val modifier = Modifier
        .tableMaxWidth()
        .animateItem()
        .padding(bottom = 30.dp)

    ActiveInviteItem(
        invite = invite,
        users = users,
        details = details,
        onShareInvite = { handleUiEvent(InvitesListUiEvent.SelectInviteForShare(invite)) },
        onStopSharing = { handleUiEvent(InvitesListUiEvent.StopInvite(invite)) },
        onDetailsClick = { handleUiEvent(InvitesListUiEvent.ViewAcceptedForInvite(invite)) },
        modifier = modifier,
    )
}
