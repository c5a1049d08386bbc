/*
 * Holds an immutable snapshot of the shared sign-in screen: loading and error state, resend-email
 * feedback, message visibility flags, and the conflict dialogs with local versus cloud data.
 */
package app.zentalin.cloud.ui.shared

import app.zentalin.cloud.domain.models.LoginConflictData
import app.zentalin.cloud.domain.models.LoginConflictResolveOption

/**
 * Every field has a default, so SharedLoginUiState() is the idle starting state. Changes are made
 * with copy(). The nullable fields stay null until a copy supplies an error, resend message,
 * conflict data or selected option.
 */
data class SharedLoginUiState(
    val loading: Boolean = false,
    val errorMessage: String? = null,

    // Email Resend States
    val showResendMessage: Boolean = false,
    val resendMessage: String? = null,
    val didResendEmail: Boolean = false,

    // Visibility Flags
    val isPasswordResetSuccessMessageVisible: Boolean = false,
    val isConfirmationMailMessageVisible: Boolean = false,
    val isPasswordResetMessageVisible: Boolean = false,

    // Login conflicts UI states
    val showResolveLoginConflictDialog: Boolean = false,
    val showResolveLoginConflictConfirmDialog: Boolean = false,

    // Conflicting local and cloud data
    val localData: LoginConflictData? = null,
    val cloudData: LoginConflictData? = null,
    val selectedConflictResolveOption: LoginConflictResolveOption? = null,
)
