/*
 * Lists every action and dismissal the login screen can send as a closed set of cases, so a when
 * over it can cover them all without an else branch.
 */
package app.zentalin.cloud.ui.userProfile

import android.content.Context

internal sealed interface LoginUiEvent {
    data object ResendVerificationEmail : LoginUiEvent
    data object HideResendMessage : LoginUiEvent
    data class Login(val context: Context) : LoginUiEvent
    /**
     * Carries the user's choice of whether local data is deleted as login is completed.
     */
    data class FinishLogin(val deleteLocalData: Boolean) : LoginUiEvent
    data object HideError : LoginUiEvent
    data object ShowDeleteLocalDataMessage : LoginUiEvent
    data object HideDeleteLocalDataMessage : LoginUiEvent
    data object HideDeleteLocalDataConfirmationMessage : LoginUiEvent
    data object ShowDeleteLocalDataConfirmationMessage : LoginUiEvent
    data object HideConfirmationMailMessage : LoginUiEvent
    data object HidePasswordResetSuccessMessage : LoginUiEvent
}
