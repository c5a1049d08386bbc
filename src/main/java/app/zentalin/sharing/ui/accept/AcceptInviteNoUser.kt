/*
 * Draws the accept-invite sheet for the NoUser state: the invite's initials, a centred line that
 * names the invite with a leading bold part, and a bottom button. The button navigates the given
 * NavController to the LoginButtonsScreen route. All values come from state.invite, and no events
 * are sent.
 */
package app.zentalin.sharing.ui.accept

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import app.zentalin.R
import app.zentalin.cloud.ui.LoginButtonsScreen
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.components.InitialsBubble
import app.zentalin.common.ui.components.bars.footerNavigationBarsPadding
import app.zentalin.common.ui.theme.Theme

@Composable
fun AcceptInviteNoUser(
    modifier: Modifier = Modifier,
    state: AcceptInviteUiState.NoUser,
    controller: NavController,
) {
    val invite = state.invite

    // The fixed acceptSheetContentHeight matches the loading sheet's height. It also gives the
    // weighted spacer below a bounded height to fill.
    CenteredColumn(
        modifier = modifier
            .height(acceptSheetContentHeight)
            .padding(horizontal = Theme.dimens.contentPadding),
        horizontal = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(acceptSheetTopSpacer))

        InitialsBubble(invite.initials, Modifier.size(acceptSheetInitialsBubbleHeight))
        Spacer(Modifier.height(30.dp))

        // invite.name goes into the format string and is also passed on its own to
        // rememberStringWithLeadingBold.
        Text(rememberStringWithLeadingBold(
            stringResource(R.string.accept_invite_title_sign_in, invite.name),
            invite.name,
        ),
            modifier = Modifier
                .padding(horizontal = Theme.dimens.tinyContentPadding)
                .heightIn(min = 70.dp),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            style = Theme.types.display,
        )

        // Takes all the height left in the fixed-height column, which pushes the button to the
        // bottom edge.
        Spacer(Modifier.weight(1f))

        ActionButton(
                text = stringResource(R.string.accept_invite_zentalin_cloud_button),
                onClick = {
                    controller.navigate(LoginButtonsScreen)
                },
                modifier = Modifier.footerNavigationBarsPadding(),
            )
    }
}
