/*
 * Models the accept-invite screen as exclusive states, so invite details exist only in the states
 * that hold them.
 */
package app.zentalin.sharing.ui.accept

import app.zentalin.sharing.domain.models.InviteDetails

sealed interface AcceptInviteUiState {
    data object Initial : AcceptInviteUiState
    data object Loading : AcceptInviteUiState

    data class Content(
        val invite: InviteDetails,
        val potentialColor: String,
        val acceptInviteLoading: Boolean,
        val acceptInviteError: Throwable?,
    ) : AcceptInviteUiState

    data class NoUser(
        val invite: InviteDetails,
    ) : AcceptInviteUiState

    /**
     * The error is nullable, so this state can hold no cause.
     */
    data class Error(
        val error: Throwable?,
        val retryLoading: Boolean,
    ) : AcceptInviteUiState
}
