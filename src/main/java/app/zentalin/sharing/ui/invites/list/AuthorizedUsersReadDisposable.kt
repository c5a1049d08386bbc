/*
 * Effect cleanup that sends SendAuthorizedUsersRead through the given handler when Compose
 * disposes the effect that returned it.
 */
package app.zentalin.sharing.ui.invites.list

import androidx.compose.runtime.DisposableEffectResult

private class AuthorizedUsersReadDisposable(
    private val handleUiEvent: (event: InvitesListUiEvent) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        handleUiEvent(InvitesListUiEvent.SendAuthorizedUsersRead)
    }
}
