/*
 * Closed set of actions for the accept-invite screen; only accepting carries data (an Android
 * Context), the rest are payload-free singletons.
 */
package app.zentalin.sharing.ui.accept

import android.content.Context

sealed interface AcceptInviteUiEvent {
    data object LoadInvite : AcceptInviteUiEvent
    data class AcceptInvite(val context: Context) : AcceptInviteUiEvent
    data object ClearAcceptInviteError : AcceptInviteUiEvent
    data object OpenCalendarMenu : AcceptInviteUiEvent
}
