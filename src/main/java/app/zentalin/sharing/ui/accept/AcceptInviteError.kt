/*
 * Draws the invite sheet when loading the invite failed, with the same fixed height, spacing and
 * image size as the loaded-invite screen. The error's type picks both the picture and the action.
 * An InviteNotFoundException gets the expired-link icon and a Close button that shuts the bottom
 * sheet. Any other error gets the generic error icon and a Retry button that sends LoadInvite
 * through onEvent. retryLoading drives the button's loading indicator in both cases.
 */
package app.zentalin.sharing.ui.accept

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.zentalin.R
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.components.bars.footerNavigationBarsPadding
import app.zentalin.common.ui.components.sheets.LocalCloseBottomSheet
import app.zentalin.common.ui.theme.Theme
import app.zentalin.sharing.data.api.InviteNotFoundException

@Composable
fun AcceptInviteError(
    state: AcceptInviteUiState.Error,
    modifier: Modifier = Modifier,
    onEvent: (AcceptInviteUiEvent) -> Unit,
) {
    CenteredColumn(
        modifier
            .height(acceptSheetContentHeight)
            .padding(horizontal = Theme.dimens.contentPadding),
        horizontal = Alignment.CenterHorizontally,
    ) {

        Spacer(modifier = Modifier.height(acceptSheetTopSpacer))
        // The height matches the initials bubble's size, and aspectRatio(1f) makes the image
        // square.
        Image(
            painter = painterResource(
                if (state.error is InviteNotFoundException) R.drawable.icon_link_expired
                else R.drawable.icon_link_error
            ),
            contentDescription = null,
            modifier = Modifier
                .height(acceptSheetInitialsBubbleHeight)
                .aspectRatio(1f),
        )
        Spacer(modifier = Modifier.height(30.dp))

        // Falls back to the generic cloud_error string when there is no error or the error has no
        // message.
        Text(
            modifier = Modifier
                .padding(horizontal = Theme.dimens.tinyContentPadding )
                .heightIn(min = 70.dp),
            text = state.error?.message ?: stringResource(R.string.cloud_error),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            style = Theme.types.normal,
        )

        Spacer(modifier = Modifier.weight(1f))

        // This is read here during composition because a CompositionLocal's current value cannot
        // be read from inside the onClick lambda.
        val closeBottomSheet = LocalCloseBottomSheet.current
        // This repeats the type check used for the icon, so the expired icon always comes with the
        // Close button and the error icon with Retry.
        if (state.error is InviteNotFoundException) {
            ActionButton(
                modifier = Modifier.footerNavigationBarsPadding(),
                text = stringResource(R.string.Close),
                isLoading = state.retryLoading,
                onClick = remember(closeBottomSheet) { { closeBottomSheet() } },
            )
        } else {
            ActionButton(
                modifier = Modifier.footerNavigationBarsPadding(),
                text = stringResource(R.string.Retry),
                isLoading = state.retryLoading,
                onClick = remember(onEvent) { { onEvent(AcceptInviteUiEvent.LoadInvite) } },
            )
        }
    }
}
