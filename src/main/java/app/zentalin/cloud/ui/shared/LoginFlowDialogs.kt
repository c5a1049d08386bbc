/*
 * Renders each login-flow dialog from one SharedLoginUiState: a conflict sheet, a resend-mail
 * prompt, an error dialog and two mail notices. Each dialog's visibility comes from a state field,
 * and its buttons only send events through onEvent. Nothing here changes state itself, so a dialog
 * closes only once the handler clears the field it is keyed on. The previews below each set just
 * the field for one dialog and leave the rest at their defaults.
 */
package app.zentalin.cloud.ui.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import app.zentalin.R
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.dialog.MessageDialog
import app.zentalin.common.ui.dialog.MessageDialogButton
import app.zentalin.common.ui.dialog.OkMessageDialog
import app.zentalin.common.ui.theme.Theme

@Composable
fun LoginFlowDialogs(
    state: SharedLoginUiState,
    onEvent: (SharedLoginUiEvent) -> Unit,
) {
    val context = LocalContext.current
    
    // The sheet gets the same state and handler and decides its own visibility from them; the
    // preview below shows it keyed on showResolveLoginConflictConfirmDialog.
    LoginConflictSheet(state, onEvent)
    
    // onDismiss is an empty lambda, so a dismiss request does not hide this dialog. Only Close
    // hides it, by sending showResendMessage = false. Resend sends its event without clearing the
    // flag, so the dialog stays open unless the handler hides it.
    MessageDialog(
        visible = state.showResendMessage,
        message = state.resendMessage,
        title = null,
        iconRes = null,
        buttons = listOf(
            MessageDialogButton(
                text = stringResource(R.string.Resend),
                textColor = Theme.colors.textWhite,
                backgroundColor = Theme.colors.buttonPositive,
                action = remember(onEvent) {{
                    // Keying remember on onEvent keeps the same lambda across recompositions until
                    // a different handler is passed in.
                    onEvent(SharedLoginUiEvent.ResendEmail)
                }}
            ),
            MessageDialogButton(
                text = stringResource(R.string.Close),
                textColor = Theme.colors.textPrimary,
                backgroundColor = Theme.colors.buttonGray,
                action = remember(onEvent) {{
                    onEvent(SharedLoginUiEvent.UpdateShowResendMessage(false))
                }}
            ),
        ),
        onDismiss = remember {{}}
    )
    
    // Visibility is keyed on errorMessage being non-null, so ClearError has to reset it to null or
    // the dialog stays open. The empty fallback only fills the message while hidden; the title is
    // the same "oops" text MessageDialog shows for a missing title.
    OkMessageDialog(
        visible = state.errorMessage != null,
        title = context.getString(R.string.oops),
        message = state.errorMessage ?: "",
        onOk = remember(onEvent) {{
            onEvent(SharedLoginUiEvent.ClearError)
        }})
    
    // Both mail notices share the mail title and icon and differ only in message text and in the
    // field that hides them.
    OkMessageDialog(
        visible = state.isPasswordResetSuccessMessageVisible,
        message = context.getString(R.string.passwort_reset_success_message),
        title = context.getString(R.string.message_mail_title),
        iconRes = R.drawable.message_mail,
        onOk = remember(onEvent) {{
            onEvent(SharedLoginUiEvent.UpdatePasswordResetSuccessMessageVisible(false))
        }})
    
    OkMessageDialog(
        visible = state.isConfirmationMailMessageVisible,
        message = context.getString(R.string.confirmation_mail_message),
        title = context.getString(R.string.message_mail_title),
        iconRes = R.drawable.message_mail,
        onOk = remember(onEvent) {{
            onEvent(SharedLoginUiEvent.UpdateConfirmationMailMessageVisible(false))
        }})
}

@Preview
@Composable
private fun PreviewDeleteLocalData() {
    // Renders the conflict sheet directly rather than through LoginFlowDialogs, so no other dialog
    // can show alongside it.
    ZentalinScreen {
        LoginConflictSheet(
            loginState = SharedLoginUiState(showResolveLoginConflictConfirmDialog = true),
            onEvent = { }
        )
    }
}

@Preview
@Composable
private fun PreviewResendEmail() {
    ZentalinScreen {
        // resendMessage is used unchanged as the prompt's body text, with no title or icon.
        LoginFlowDialogs(
            state = SharedLoginUiState(
                showResendMessage = true,
                resendMessage = "user@mail.example"
            ),
            onEvent = { }
        )
    }
}

@Preview
@Composable
private fun PreviewError() {
    ZentalinScreen {
        // Any non-null errorMessage is enough to open the error dialog, so setting only this field
        // previews it.
        LoginFlowDialogs(
            state = SharedLoginUiState(
                errorMessage = "Felher"
            ),
            onEvent = { }
        )
    }
}

@Preview
@Composable
private fun PreviewPasswordResetSuccess() {
    ZentalinScreen {
        LoginFlowDialogs(
            state = SharedLoginUiState(
                isPasswordResetSuccessMessageVisible = true
            ),
            onEvent = { }
        )
    }
}

@Preview
@Composable
private fun PreviewMailConfirmation() {
    ZentalinScreen {
        LoginFlowDialogs(
            state = SharedLoginUiState(
                isConfirmationMailMessageVisible = true
            ),
            onEvent = { }
        )
    }
}
