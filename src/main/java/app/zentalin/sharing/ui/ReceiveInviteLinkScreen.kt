/*
 * Composes a message dialog inside the app theme, with title and text from string resources, an
 * update button that opens the app's store page and a close button. Every path, including an
 * outside dismiss, ends in onDismissRequest, so the caller decides when the dialog leaves
 * composition.
 */
package app.zentalin.sharing.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import app.zentalin.R
import app.zentalin.common.ui.dialog.MessageDialog
import app.zentalin.common.ui.dialog.MessageDialogButton
import app.zentalin.common.ui.theme.ZentalinTheme
import app.zentalin.common.ui.theme.Theme

@Composable
fun ReceiveInviteLinkScreen(
    onDismissRequest: () -> Unit
) {
    // Read during composition because the button action runs later, outside composition, where
    // CompositionLocals cannot be read.
    val uriHandler = LocalUriHandler.current

    ZentalinTheme {
        // visible is fixed to true, so hiding depends on the caller removing this composable.
        MessageDialog(
            visible = true,
            message = stringResource(R.string.calendar_sharing_invite_update_text),
            title = stringResource(R.string.calendar_sharing_invite_update_title),
            buttons = listOf(
                MessageDialogButton(
                    text = stringResource(R.string.update_zentalin),
                    textColor = Theme.colors.textWhite,
                    backgroundColor = Theme.colors.buttonPositive,
                    action = {
                        uriHandler.openUri("https://play.google.com/store/apps/details?id=app.zentalin")
                        onDismissRequest()
                    }
                ),
                MessageDialogButton(
                    text = stringResource(R.string.Close),
                    textColor = Theme.colors.textPrimary,
                    backgroundColor = Theme.colors.buttonNegative,
                    action = onDismissRequest
                )
            ),
            onDismiss = onDismissRequest,
        )
    }
}
