/*
 * Defines the closed set of actions a shared sign-in screen can send to its handler, covering
 * sign-in, resending the email, message visibility, the login data-conflict dialogs and clearing
 * errors. Because the interface is sealed, a `when` over these events can be exhaustive.
 */
package app.zentalin.cloud.ui.shared

import app.zentalin.cloud.domain.SignInRequest
import app.zentalin.cloud.domain.models.LoginConflictResolveOption

sealed interface SharedLoginUiEvent {
    data class PerformSignIn(val request: SignInRequest) : SharedLoginUiEvent
    data object ResendEmail : SharedLoginUiEvent
    
    data class UpdateConfirmationMailMessageVisible(val show: Boolean) : SharedLoginUiEvent
    data class UpdatePasswordResetSuccessMessageVisible(val show: Boolean) : SharedLoginUiEvent
    data class UpdateShowConflictConfirmResolveDialog(val show: Boolean) : SharedLoginUiEvent
    data class UpdateSelectedDataConflict(val option: LoginConflictResolveOption) : SharedLoginUiEvent
    
    data object HideResolveConflictDialog : SharedLoginUiEvent
    /**
     * Carries no payload, so any chosen resolve option has to be held elsewhere, for example as
     * set through UpdateSelectedDataConflict, before this event is sent.
     */
    data object ExecuteResolveConflictAndLogin : SharedLoginUiEvent
    
    data object ClearError : SharedLoginUiEvent
    data class UpdateShowResendMessage(val show: Boolean) : SharedLoginUiEvent
}
