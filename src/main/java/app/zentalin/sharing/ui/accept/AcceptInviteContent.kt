/*
 * Draws the invite sheet once the invite has loaded: the inviter's initials, a title naming them,
 * a join button pinned to the bottom, and an error dialog over it. The composable holds no state.
 * It reads the loading and error flags from the content state and sends every user action through
 * onEvent as an AcceptInviteUiEvent. The dialog stays up until ClearAcceptInviteError removes
 * acceptInviteError from the state.
 */
package app.zentalin.sharing.ui.accept

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.zentalin.R
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.components.InitialsBubble
import app.zentalin.common.ui.components.bars.footerNavigationBarsPadding
import app.zentalin.common.ui.dialog.MessageDialog
import app.zentalin.common.ui.dialog.MessageDialogButton
import app.zentalin.common.ui.theme.Theme
import kotlin.text.removePrefix

@Composable
fun AcceptInviteContent(
    content: AcceptInviteUiState.Content,
    onEvent: (AcceptInviteUiEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    CenteredColumn(
        modifier
            .height(acceptSheetContentHeight)
            .padding(horizontal = Theme.dimens.contentPadding),
        horizontal = Alignment.CenterHorizontally,
    ) {

        Spacer(modifier = Modifier.height(acceptSheetTopSpacer))
        InitialsBubble(
            initials = content.invite.initials,
            modifier = Modifier.size(acceptSheetInitialsBubbleHeight),
            colorHex = content.potentialColor,
        )
        Spacer(modifier = Modifier.height(30.dp))

        // The title is the localized string with the inviter's name filled in. The name is passed
        // again as boldKey, so it renders bold when the string starts with it.
        Text(
            modifier = Modifier
                .padding(horizontal = Theme.dimens.tinyContentPadding )
                .heightIn(min = 70.dp),
            text = rememberStringWithLeadingBold(
                key = stringResource(R.string.accept_invite_title, content.invite.name),
                boldKey = content.invite.name,
            ),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            style = Theme.types.normal,
        )

        // Takes all the height left in the fixed-height column, which pushes the button down to
        // the footer.
        Spacer(modifier = Modifier.weight(1f))
        // Disabled while the accept request is loading, so a second tap cannot send another
        // AcceptInvite. The click lambda is rebuilt only when onEvent or context changes.
        ActionButton(
            modifier = Modifier.footerNavigationBarsPadding(),
            text = stringResource(R.string.accept_invite_join_button),
            isLoading = content.acceptInviteLoading,
            enabled = !content.acceptInviteLoading,
            onClick = remember(onEvent, context) { { onEvent(AcceptInviteUiEvent.AcceptInvite(context)) } },
        )
    }

    // Shown whenever acceptInviteError is set, so the empty title fallback only applies while the
    // dialog is hidden. Both the OK button and dismissing send ClearAcceptInviteError, and
    // clearing that error is what hides the dialog again.
    MessageDialog(
        visible = content.acceptInviteError != null,
        title = content.acceptInviteError?.message ?: "",
        buttons = listOf(
            MessageDialogButton().apply {
                text = stringResource(R.string.Ok)
                textColor = Theme.colors.textWhite
                backgroundColor = Theme.colors.buttonPositive
                action = remember(onEvent) { { onEvent(AcceptInviteUiEvent.ClearAcceptInviteError) } }
            }
        ),
        onDismiss = remember(onEvent) { { onEvent(AcceptInviteUiEvent.ClearAcceptInviteError) } },
    )
}

// Shows boldKey in bold, followed by the rest of key after that prefix.
@Composable
fun rememberStringWithLeadingBold(key: String, boldKey: String): AnnotatedString = remember(key, boldKey) {
    // removePrefix leaves key unchanged if key does not start with boldKey. Key "Team invited you"
    // with boldKey "Team" gives bold "Team" plus " invited you", but key "Join Team" gives "Team"
    // plus "Join Team". The text is rebuilt only when either string changes.
    buildAnnotatedString {
        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
            append(boldKey)
        }
        append(key.removePrefix(boldKey))
    }
}
