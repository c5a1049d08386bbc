/*
 * UI events for sharing an invite; its one case shares to a chosen destination using a Context.
 */
package app.zentalin.sharing.ui.invites

import android.content.Context

import app.zentalin.sharing.domain.ShareDestination

sealed interface ShareInviteUiEvent {
    data class ShareViaDestination(val context: Context, val destination: ShareDestination) : ShareInviteUiEvent
}
